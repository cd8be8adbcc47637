/*
 * Builds the main screen as a bottom tab bar bound to a ViewPager of four fragments, where
 * choosing the third page opens VipActivity instead of staying on it. initTabs adds the four tabs
 * before initPages binds the bar to the pager. The pager listener remembers the last position that
 * was not the VIP page and jumps back to it after a delay. show sends a logged-out user to the
 * login screen instead. onResume clears the banner for VIP users, and onDestroy deletes the app's
 * temp cache folder.
 */
package com.rendarix.mone.activity

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.rendarix.mone.base.BaseFragment
import androidx.viewpager.widget.ViewPager
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rendarix.mone.App
import com.rendarix.mone.R
import com.rendarix.mone.ad.AdActivity
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.fragment.HomeFragment
import com.rendarix.mone.fragment.SignLibraryFragment
import com.rendarix.mone.fragment.VipFragment
import com.rendarix.mone.loginAndVip.UserManager
import com.rendarix.mone.loginAndVip.ui.LoginIndexActivity
import com.rendarix.mone.loginAndVip.ui.MineFragment
import com.rendarix.mone.loginAndVip.ui.VipActivity
import com.rendarix.mone.util.FileUtils
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

class MainActivity : AdActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_main
    }

    companion object {
        @JvmStatic
        fun show(context: Context) {
            // A logged-out user is sent to LoginIndexActivity, and MainActivity is not started at
            // all.
            if (UserManager.getInstance().isLogin)
                context.startActivity<MainActivity>()
            else
                LoginIndexActivity.show(context);
        }
    }

    override fun init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        initTabs()
        initPages()
    }

    private fun initTabs() {
        pager.setSwipeable(false)

        val textSize = QMUIDisplayHelper.sp2px(this, 10)
        val builder = tabs.tabBuilder()
        // One builder is shared by all four tabs, and getTab only changes drawables and text, so
        // the 10sp size and the grey/blue colours carry over to each tab.
        builder.setSelectedIconScale(1f).setTextSize(textSize, textSize).setColor(Color.parseColor("#C5C5C5"), Color.parseColor("#007CFF"))
            .setDynamicChangeIconColor(false).skinChangeWithTintColor(false)

        tabs.addTab(getTab(builder, R.mipmap.tab1_nor, R.mipmap.tab1_sel, "首页"))
        tabs.addTab(getTab(builder, R.mipmap.tab2_nor, R.mipmap.tab2_sel, "签字库"))
        tabs.addTab(getTab(builder, R.mipmap.tab3_nor, R.mipmap.tab3_sel, "会员"))
        tabs.addTab(getTab(builder, R.mipmap.tab4_nor, R.mipmap.tab4_sel, "我的"))

        tabs.notifyDataChanged()
    }

    private fun getTab(builder: QMUITabBuilder, normalDrawableId: Int, selectedDrawableId: Int, title: String): QMUITab {
        return builder
            .setNormalDrawable(ContextCompat.getDrawable(this, normalDrawableId))
            .setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawableId))
            .setText(title)
            .build(this)
    }

    private fun initPages() {
        val fragmentList = ArrayList<BaseFragment>()
        fragmentList.add(HomeFragment())//首页
        fragmentList.add(SignLibraryFragment())//签字库
        fragmentList.add(VipFragment())//会员
        fragmentList.add(MineFragment())//我的

        pager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // The limit equals the page count (4), so every fragment stays alive once it has been
        // created instead of being destroyed when it is off screen.
        pager.setOffscreenPageLimit(fragmentList.size)
        // The tabs built in initTabs are bound here, so initTabs has to run before initPages, as
        // init does.
        tabs.setupWithViewPager(pager, false)

        // Holds the last page other than the VIP page. It starts at 0, the home tab.
        var currentPosition: Int = 0

        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // Example: with the user on page 1, choosing page 2 opens VipActivity, and 500 ms
                // later the pager returns to page 1, because currentPosition was not updated to 2.
                if (position == 2) {
                    VipActivity.show(this@MainActivity.mContext)

                    mBaseHandler.postDelayed({
                        pager.currentItem = currentPosition
                    }, 500)
                } else {
                    currentPosition = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    override fun onResume() {
        super.onResume()

        // Only VIP users lose the banner, and only when it has children. Non-VIP users keep
        // whatever banner is shown.
        if (UserManager.getInstance().isVip && bannerView.childCount > 0) {
            bannerView.removeAllViews()
        }
    }

    override fun onDestroy() {
        //删除缓存路径
        FileUtils.deleteFolder(App.getContext().getCacheTempPath())
        super.onDestroy()
    }
}
