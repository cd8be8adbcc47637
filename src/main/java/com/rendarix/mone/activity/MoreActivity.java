package com.rendarix.mone.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;
import com.rendarix.mone.adapter.ArtAdapter;
import com.rendarix.mone.common.BaseActivity;
import com.rendarix.mone.entity.ArtSignModel;
import com.rendarix.mone.widget.GridSpacingItemDecoration;

import g.f.a.o.f_2;

/**
 * Two-column grid of art signature samples with a back button and a banner.
 */
public class MoreActivity extends BaseActivity {


  @BindView(R.id.list)
  RecyclerView list1;

  @BindView(R.id.topbar)
  QMUITopBarLayout topBar;

  @BindView(R.id.bannerView)
  FrameLayout bannerView;

  private ArtAdapter adapter;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_more;
  }

  @Override
  protected void initView() {
    topBar.v("更多");
    topBar.o().setOnClickListener(view -> onBackClick(view));

    // The span count 2 here must match the first argument of GridSpacingItemDecoration, so the
    // spacing is worked out for the same column count.
    list1.setLayoutManager(new GridLayoutManager(context,2));
    list1.k(new GridSpacingItemDecoration(2, f_2.a(context,16), f_2.a(context,16)));
    adapter = new ArtAdapter(ArtSignModel.getData2());
    list1.setAdapter(adapter);
    // Item order comes from ArtSignModel.getData2(), and that order decides what each position
    // opens.
    adapter.S((adapter, view, position) -> onItemClick(adapter, view, position));

    showBanner(bannerView,findViewById(R.id.bannerView2));


  }

  private void onItemClick(com.chad.library.a.a.a adapter, View view, int position) {


    // The tapped position is passed to StarArtActivity unchanged.
    StarArtActivity.Companion.start(context,position);

  }

  private void onBackClick(View view) {
    finish();
  }
}
