/*
 * Holds the phone number for a mobile login check.
 */
package com.rendarix.mone.loginAndVip.model

class MobileLoginCheckDataModel {
    var phone = ""
}
