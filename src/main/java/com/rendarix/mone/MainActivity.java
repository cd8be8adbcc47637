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
import com.rendarix.mone.activity.SignatureWriteActivity;
import com.rendarix.mone.base.BaseFragment;
import com.rendarix.mone.common.AdManager;
import com.rendarix.mone.common.AppConfig;
import com.rendarix.mone.common.BaseActivity;
import com.rendarix.mone.fragment.HomeFrament;
import com.rendarix.mone.fragment.Tab2Frament;
import com.rendarix.mone.fragment.ToolsFragment;

import g.f.a.o.f_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Main screen with three tabs over a pager, a bottom banner and a sign button that opens the
 * writing page.
 */
@SuppressLint("RestrictedApi")
public class MainActivity extends BaseActivity {

    @BindView(R.id.pager)
    QMUIViewPager viewPager;
    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    @BindView(R.id.sign)
    QMUIAlphaImageButton sign;

    private ArrayList<BaseFragment> fragments;

    public MainActivity() {
        new HashMap<>();
    }


    /**
     * The list order is the page order: 0 home, 1 tools, 2 Tab2Frament.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new HomeFrament());
        fragments.add(new ToolsFragment());
        fragments.add(new Tab2Frament());


        // The adapter keeps this same list, so every page is one of the three instances created
        // above.
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setSwipeable(false);//不可滑动
        tabSegment.M(viewPager, false);
    }

    @SuppressLint("ResourceType")
    private void initTabs() {

        com.qmuiteam.qmui.widget.tab.c tabBuilder = tabSegment.G();
        tabBuilder.j(null, Typeface.DEFAULT_BOLD);
        tabBuilder.g(1f);
        tabBuilder.i(f_2.k(this, 12), f_2.k(this, 12));
        tabBuilder.b(false);

        com.qmuiteam.qmui.widget.tab.a tab1, tab2, tab3;

        tabBuilder.e(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        tabBuilder.f(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        tabBuilder.b(false);
        tabBuilder.k(false);
        tab1 = tabBuilder.a(this);


        // The middle tab has no text and the same drawable for both states, so it looks the same
        // selected or not.
        tabBuilder.h("");
        tabBuilder.e(ContextCompat.getDrawable(this, R.drawable.empty_tab));
        tabBuilder.f(ContextCompat.getDrawable(this, R.drawable.empty_tab));
        tabBuilder.b(false);
        tabBuilder.k(false);
        tab2 = tabBuilder.a(this);

        // The same builder object builds all three tabs, and this tab sets no text of its own
        // after the empty text above.
        tabBuilder.e(ContextCompat.getDrawable(this, R.mipmap.tab2_nor));
        tabBuilder.f(ContextCompat.getDrawable(this, R.mipmap.tab2_sel));
        tabBuilder.b(false);
        tabBuilder.k(false);
        tab3 = tabBuilder.a(this);

        // The add order fixes each tab's index, and the click listener checks index 1. Reordering
        // these calls changes which tab is blocked.
        tabSegment.p(tab1);
        tabSegment.p(tab2);
        tabSegment.p(tab3);


        tabSegment.A();

        // the middle tab is an empty placeholder, its clicks are consumed
        tabSegment.setOnTabClickListener(new QMUIBasicTabSegment.d_2() {
            @Override
            public boolean a(QMUITabView v, int index) {
                return index == 1;
            }
        });
    }

    private void onSignClick(View view) {
        startWrite();
    }

    @Override
    protected void openWriteActivity() {
        // Posting to the sign button starts the activity after the current event has been handled,
        // not inside it.
        sign.post(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(activity, SignatureWriteActivity.class));
            }
        });
    }

    /**
     * Nothing is loaded when ads are hidden. A reward video is preloaded only when adType is 2,
     * and the banner is shown for every ad type.
     */
    private void initBanner() {

        if (AppConfig.hideAds) return;

        if (AppConfig.adType == 2) {
            AdManager m = AdManager.getInstance();
            m.init(this);
            m.loadRewardVideo(false);
        }
        showBanner(bannerView,findViewById(R.id.bannerView2));
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The tabs are added before the pager is set up and bound to the tab segment, and the banner
     * comes last.
     */
    @Override
    protected void initView() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        initTabs();

        initFragments();

        initBanner();

        sign.setOnClickListener(view -> onSignClick(view));
    }

    /**
     * Returns the fragments that were built in advance instead of creating them on demand, so
     * getCount is always the list size, 3.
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

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
