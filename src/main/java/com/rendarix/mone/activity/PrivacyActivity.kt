/*
 * Shows one of three documents in a WebView, chosen by the integer "type" extra: the privacy
 * policy, the purchase notice or the user agreement. Any unknown value falls back to the user
 * agreement. The privacy policy is first requested from a server. A 200 code loads the returned
 * remote page, while any other code or an error loads the bundled asset and sets mLoadLocalHtml.
 * When a page finishes loading, setHtmlValue injects app-specific text through JavaScript
 * functions, but for the policy this happens only when the local copy was loaded.
 */
package com.rendarix.mone.activity

import android.content.Context
import com.rxjava.rxlife.RxLife
import com.rendarix.mone.R
import com.rendarix.mone.ad.TTAdManagerHolder
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.loginAndVip.model.ChannelIdConfig
import com.rendarix.mone.loginAndVip.model.PolicyInfoModel
import com.rendarix.mone.util.click.singleClick
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_privacy
    }

    companion object {
        const val ShowPolicy: Int = 0
        const val ShowUserAgreement: Int = 1
        const val VIPRULE: Int = 2

        @JvmStatic
        fun showRule(context: Context?, type: Int) {
            // A null context does nothing, and no activity is started.
            if (context == null)
                return
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }

    private var mLoadLocalHtml: Boolean = false
    private var mType: Int = 0

    override fun init() {
        val backButton = topBar.addLeftBackImageButton()
        backButton.singleClick {
            finish()
        }

        // When the extra is missing, the type defaults to the privacy policy.
        mType = intent.getIntExtra("type", ShowPolicy)
        webView.settings.defaultTextEncodingName = "UTF-8";

        // The listener is registered before any loadUrl in the when block below, so the first page
        // load already triggers it.
        webView.setOnPageFinishedListener {
            if (mType == ShowPolicy) {
                // A remote policy page gets no injected text. Only the bundled copy is filled in.
                if (mLoadLocalHtml)
                    setHtmlValue()
            } else {
                setHtmlValue()
            }
        }

        when (mType) {
            ShowPolicy -> {
                topBar.setTitle("隐私政策")
                getPolicyInfo()
            }

            VIPRULE -> {
                topBar.setTitle("购买须知")
                webView.loadUrl("file:///android_asset/vip.html")
            }

            // ShowUserAgreement and any other type
            else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    private fun getPolicyInfo() {
        showLoadingTip("加载中...")
        RxHttp.postForm("api/getPolicyInfo").add("umengid", "com.rendarix.mone").add("channelId", ChannelIdConfig.getValue())
            .asParser(object : SimpleParser<PolicyInfoModel>() {})
            .to(RxLife.toMain(this)) //感知生命周期
            .subscribe(Consumer {
                dismissTip()
                println("onNext: $it")
                if (it.code == 200) {
                    webView.loadUrl("http://203.0.113.10/m/" + it.obj.pageUrl)
                } else {
                    // The flag is set before loadUrl, so the page-finished listener sees it when
                    // the local page completes.
                    mLoadLocalHtml = true
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                }
            }, Consumer<Throwable> {
                dismissTip()
                mLoadLocalHtml = true
                println("onError: ${it.printStackTrace()}")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            })
    }

    private fun setHtmlValue() {
        // The result callbacks are empty, so neither a return value nor a script failure is acted
        // on.
        webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')") {

        }
        webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')") {

        }
        webView.evaluateJavascript("setVipContent('文件导入签署、无限制使用签名、纸质文件扫描、无广告打扰')") {
        }

        // The personalised-ads notice paragraph is injected only when this condition holds.
        // Otherwise the page is left as loaded.
        if (TTAdManagerHolder.opNoticeState()) {
            webView.evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") {

            }
        }

        // Compares the channel string resource, so only builds for that one channel get the extra
        // contact line.
        if ("xiaomi" == getString(R.string.channel)) {
            webView.evaluateJavascript("setQQ('或者添加QQ：123456789与我们取得联系。')") {

            }
        }

    }
}
