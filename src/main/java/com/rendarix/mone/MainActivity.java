/*
 * Runs the main screen: a three-page pager switched only by a bottom tab segment, plus a sign
 * button. Tab index and page index line up one to one, and the middle pair is an empty placeholder
 * kept out of reach. Its taps are swallowed and swiping is turned off. Tapping sign only calls
 * showVip. The signing screen is started from the adCloseCallBack hook that this class overrides
 * from AdActivity.
 */
package com.rendarix.mone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITabView;
import com.rendarix.mone.activity.sign.SignatureWriteActivity;
import com.rendarix.mone.base.BaseFragment;
import com.rendarix.mone.ad.AdActivity;
import com.rendarix.mone.fragment.HomeFragment;
import com.rendarix.mone.fragment.SignLibraryFragment;
import com.rendarix.mone.fragment.VipFragment;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("RestrictedApi")
public class MainActivity extends AdActivity {

    @BindView(R.id.pager)
    QMUIViewPager viewPager;
    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    @BindView(R.id.sign)
    QMUIAlphaImageButton sign;

    /**
     * Handed to MainPagerAdapter, which keeps the same list, so its order fixes which tab opens
     * which page.
     */
    private ArrayList<BaseFragment> fragments;


    /**
     * The list order is the page order: 0 home, 1 the never-shown placeholder, 2 the sign library.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new VipFragment());
        fragments.add(new SignLibraryFragment());


        // The adapter shares the list, so the page count is its size, 3.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        // With swiping off, pages change only through the tab segment, so page 1, whose tab
        // refuses taps, stays unreachable.
        viewPager.setSwipeable(false);//不可滑动
        // With false, the segment does not rebuild its tabs from adapter titles, which
        // MainPagerAdapter does not supply. The tabs from initTabs stay, and tab i shows page i.
        tabSegment.setupWithViewPager(viewPager, false);
    }

    @SuppressLint("ResourceType")
    private void initTabs() {

        // One builder makes all three tabs, and its settings carry over between build calls. That
        // is why each tab resets both drawables, and why the empty text set for tab2 stays set for
        // tab3.
        QMUITabBuilder tabBuilder = tabSegment.tabBuilder();
        // Unselected tabs get a null typeface and selected ones bold.
        tabBuilder.setTypeface(null, Typeface.DEFAULT_BOLD);
        tabBuilder.setSelectedIconScale(1f);
        // Normal and selected sizes are both 12sp, so text never changes size on selection; at 3x
        // density and default font scale that is 36px.
        tabBuilder.setTextSize(QMUIDisplayHelper.sp2px(this, 12), QMUIDisplayHelper.sp2px(this, 12));
        tabBuilder.setDynamicChangeIconColor(false);

        QMUITab tab1, tab2, tab3;

        tabBuilder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        tabBuilder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        tab1 = tabBuilder.build(this);


        // The placeholder gets no text and the same blank drawable for both states, so it looks
        // the same selected or not.
        tabBuilder.setText("");
        tabBuilder.setNormalDrawable(ContextCompat.getDrawable(this, R.drawable.empty_tab));
        tabBuilder.setSelectedDrawable(ContextCompat.getDrawable(this, R.drawable.empty_tab));
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        tab2 = tabBuilder.build(this);

        tabBuilder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_nor));
        tabBuilder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_sel));
        tabBuilder.setDynamicChangeIconColor(false);
        tabBuilder.skinChangeWithTintColor(false);
        tab3 = tabBuilder.build(this);

        tabSegment.addTab(tab1);
        tabSegment.addTab(tab2);
        tabSegment.addTab(tab3);


        // Redraws the segment so the three added tabs appear.
        tabSegment.notifyDataChanged();

        // the middle tab is an empty placeholder, its clicks are consumed
        tabSegment.setOnTabClickListener(new QMUIBasicTabSegment.OnTabClickListener() {
            @Override
            public boolean onTabClick(QMUITabView v, int index) {
                // Tabs 0 and 2 return false and fall through to normal selection, which moves the
                // pager to the same index.
                return index == 1;
            }
        });
    }

    /**
     * The signing screen is not started here; it opens from adCloseCallBack.
     */
    private void onSignClick(View view) {
        showVip();
    }

    @Override
    protected void adCloseCallBack() {
        // Posting to the button's queue defers startActivity until the current callback has
        // returned.
        sign.post(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(mActivity, SignatureWriteActivity.class));
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    /**
     * The tabs are added before the pager is set up and bound to the tab segment. AdActivity
     * shows the banner in bannerView.
     */
    @Override
    protected void init() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        initTabs();

        initFragments();

        // The shared layout hides the sign button, which the other main screen does not have.
        sign.setVisibility(View.VISIBLE);
        sign.setOnClickListener(view -> onSignClick(view));
    }

    /**
     * Serves the prebuilt fragments by position. FragmentPagerAdapter calls getItem only for a
     * position whose fragment is not already in the fragment manager.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFragment> fragments;

        public MainPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Returns the same instance each time; position runs 0 to 2.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
