/*
 * Result of a mobile login: token, number, message and prefetch flag.
 */
package com.rendarix.mone.loginAndVip.model

class MobileLoginModel {
    var msg = ""
    var token = ""
    var mobile = ""
    var isPrefetchResult = false
}
