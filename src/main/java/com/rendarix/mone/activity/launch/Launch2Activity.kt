/*
 * Shows three splash pages in a ViewPager and leaves for the main screen, either through the skip
 * area or through the next button on the last page. Both exits open MainActivity, store true under
 * the havesplash key in Hawk and finish this activity, so it leaves the back stack.
 */
package com.rendarix.mone.activity.launch

import android.content.Context
import android.widget.Button
import android.widget.RelativeLayout
import androidx.viewpager.widget.ViewPager
import com.orhanobut.hawk.Hawk
import com.rendarix.mone.R
import com.rendarix.mone.activity.MainActivity
import com.rendarix.mone.adapter.FragmentAdapter
import com.rendarix.mone.base.BaseActivity
import com.rendarix.mone.base.BaseFragment
import com.rendarix.mone.util.click.singleClick
import org.jetbrains.anko.internals.AnkoInternals

class Launch2Activity : BaseActivity() {
    companion object {
        @JvmStatic
        fun show(context: Context) =
            AnkoInternals.internalStartActivity(
                context, Launch2Activity::class.java, arrayOf()
            )
    }

    override fun init() {
        val fragmentList = ArrayList<BaseFragment>()
        // All three pages share bg_splash1 as their background; only the foreground image differs.
        fragmentList.add(SplashFragment(R.mipmap.ic_splash1, R.mipmap.bg_splash1))
        fragmentList.add(SplashFragment(R.mipmap.ic_splash2, R.mipmap.bg_splash1))
        fragmentList.add(SplashFragment(R.mipmap.ic_splash3, R.mipmap.bg_splash1))
        findViewById<ViewPager>(R.id.splash_container).adapter =
            FragmentAdapter(
                supportFragmentManager,
                fragmentList
            )
        // With the limit equal to the page count, every page stays alive once created and is not
        // rebuilt on swipe.
        findViewById<ViewPager>(R.id.splash_container).offscreenPageLimit = fragmentList.size

        findViewById<RelativeLayout>(R.id.jump_rl).singleClick {
            MainActivity.show(mContext)
            // These are the same three steps as the last-page branch below, so a change to one
            // belongs in both.
            Hawk.put("havesplash", true)
            finish()
        }

        findViewById<Button>(R.id.jump_next_but).singleClick {
            // Index 2 is the last of the three pages added above; this check must follow the list
            // size.
            // Inside singleClick the receiver is the button, so the pager is looked up on the activity.
            var currentitem = this@Launch2Activity.findViewById<ViewPager>(R.id.splash_container).currentItem
            // the last splash page moves on to the main screen
            if (currentitem == 2) {
                MainActivity.show(mContext)
                Hawk.put("havesplash", true)
                finish()
            } else {
                // On pages 0 and 1 the button steps forward one page instead of leaving.
                this@Launch2Activity.findViewById<ViewPager>(R.id.splash_container).currentItem = currentitem + 1

            }
        }
    }


    override fun getContentViewId(): Int {
        return R.layout.activity_launch2
    }


}
