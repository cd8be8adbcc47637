package com.rendarix.mone.loginAndVip.model

/**
 * Reply of the account calls (api/doRegister, api/dologin, api/delAccount,
 * api/changePassword): code 200 is success, 1 from doRegister means the account exists.
 */
class UserConfigModel {
    var code = 0
    var msg: String = ""
    var obj: User = User()
}
