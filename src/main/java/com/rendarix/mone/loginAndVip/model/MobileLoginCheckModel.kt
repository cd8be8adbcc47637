package com.rendarix.mone.loginAndVip.model

/**
 * Reply of NetEase Yidun's one-tap check: code 200 carries the real phone number in data.
 */
class MobileLoginCheckModel {
    var code = 0
    var msg: String = ""
    var data: MobileLoginCheckDataModel = MobileLoginCheckDataModel()
}
