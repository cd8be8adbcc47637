/*
 * Keeps the system splash screen up until a main-thread coroutine clears an atomic flag, then runs
 * the privacy check. If no dialog is needed, or its positive button is tapped, turnLauncher
 * reports consent, starts tracking and hands over to LauncherActivity. The negative button just
 * finishes. setContentViewBefore must run before init, because init reads the splash screen that
 * it installs.
 */
package com.rendarix.mone.activity

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.util.EventTrackingUtils
import com.rendarix.mone.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

    /**
     * Starts true so the splash stays visible. The keep-on condition reads it each time it is
     * polled.
     */
    private val mKeepOnAtomicBool = AtomicBoolean(true)
    private lateinit var mSplashScreen: SplashScreen
    private lateinit var mCoroutineScope: CoroutineScope

    override fun setContentViewBefore() {
        super.setContentViewBefore()
        mSplashScreen = installSplashScreen()
    }

    override fun init() {
        mSplashScreen.setKeepOnScreenCondition { return@setKeepOnScreenCondition mKeepOnAtomicBool.get() }

        mCoroutineScope = CoroutineScope(Job() + Dispatchers.Main)
        // The flag is cleared once, on the main thread after the first onResume, and the privacy
        // check follows, once: the dialog stays until a button is tapped, so coming back from a
        // policy page shows no second one. compareAndSet means a second clear changes nothing.
        mCoroutineScope.launch {
            mKeepOnAtomicBool.compareAndSet(true,false)
            checkFirst()
        }
    }

    /**
     * init calls this with no argument, so every remove() below is skipped by the null check. They
     * only take effect when a provider is passed.
     */
    private fun checkFirst(splashScreenViewProvider: SplashScreenViewProvider? = null){
        if(!PrivacyDialog.showPrivacy(this,object : PrivacyDialog.OnClickBottomListener{
                override fun onPositiveClick() {
                    splashScreenViewProvider?.remove()
                    turnLauncher()

                }

                override fun onNegtiveClick() {
                    splashScreenViewProvider?.remove()
                    finish()
                }
            })){
            // showPrivacy returned false, so no dialog is up and the app goes on at once.
            splashScreenViewProvider?.remove()
            turnLauncher()
        }
    }

     internal fun turnLauncher() {
        UMConfigure.submitPolicyGrantResult(App.getContext(), true)
        EventTrackingUtils.init()
        startActivity<LauncherActivity>()
        finish()
        // Zero enter and exit animations after finish make the hand-over to LauncherActivity
        // happen without a transition.
        overridePendingTransition(0, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope's job stops a coroutine that has not yet run from calling
        // checkFirst after destroy.
        mCoroutineScope.cancel()
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_start
    }
}
