/*
 * Server reply for a code login request, with a string payload.
 */
package com.rendarix.mone.loginAndVip.model

class CodeLoginModel {
    var code = 0
    var msg = ""
    var desc = ""
    var obj = ""
}
