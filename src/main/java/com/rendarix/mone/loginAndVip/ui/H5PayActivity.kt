package com.rendarix.mone.loginAndVip.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.util.click.singleClick
import com.rendarix.mone.view.ProgressWebView

/**
 * The payment server's order page in a WebView. However the user leaves it, the result is
 * RESULT_OK: the caller then asks the server for the user again, and only that answer decides
 * whether the payment made the user a member.
 */
class H5PayActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_PAY_TYPE = "payType"

        /** payType is "wxpay" or "alipay". */
        @JvmStatic
        fun showIntent(context: Context, url: String, payType: String): Intent =
            Intent(context, H5PayActivity::class.java).putExtra(EXTRA_URL, url).putExtra(EXTRA_PAY_TYPE, payType)
    }

    override fun getContentViewId() = R.layout.login_activity_h5_pay

    override fun init() {
        setResult(RESULT_OK)
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle(if ("wxpay" == intent.getStringExtra(EXTRA_PAY_TYPE)) "微信支付" else "支付宝支付")
        topBar.addLeftBackImageButton().singleClick { finish() }

        val webView = findViewById<ProgressWebView>(R.id.webView)
        webView.webViewClient = object : WebViewClient() {
            // Web pages stay here; the pay apps' own links (weixin://, alipays://) open those apps.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                val uri = Uri.parse(url)
                if (uri.scheme == "http" || uri.scheme == "https") return false
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: ActivityNotFoundException) {
                    showNormalTip(if (url.startsWith("weixin")) "请先安装微信" else "请先安装支付宝")
                }
                return true
            }
        }
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }
}
