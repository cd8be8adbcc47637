package com.rendarix.mone.loginAndVip

/**
 * Sign-in and support settings. The ids are placeholders: real ones come from the WeChat open
 * platform and the NetEase Yidun console.
 */
object LoginConfig {

    /** Whether About shows the support QQ number. */
    const val ShowQQ = true

    const val ServiceQQ = "123456789"

    /** An empty id hides the WeChat button. */
    const val WeChatAppId = "YOUR_WECHAT_APP_ID"

    const val WechatAppSecret = "YOUR_WECHAT_APP_SECRET"

    /** NetEase Yidun one-tap login business id. */
    const val MobileBusinessId = "YOUR_MOBILE_BUSINESS_ID"

    /** Text for a failed Huawei ID sign-in, by HMS status code. */
    fun getHuaweiLoginStatuMsg(statusCode: Int): String = when (statusCode) {
        2001 -> "未登录华为账号"
        2002 -> "需要用户授权"
        2004 -> "需要验证账号密码"
        2005 -> "网络异常，请检查网络"
        2012 -> "用户取消登录"
        907135702 -> "应用证书指纹未配置"
        else -> "错误码：$statusCode"
    }
}
