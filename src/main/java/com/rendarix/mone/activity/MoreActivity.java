/*
 * Shows the art signature samples from ArtSignModel.getData2 in a two-column grid, under a top bar
 * titled 更多 with a back button. A tap opens SignatureArtActivity with the item's position, so the
 * order of getData2 decides which sample each cell leads to.
 */
package com.rendarix.mone.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rendarix.mone.R;
import com.rendarix.mone.adapter.ArtAdapter;
import com.rendarix.mone.ad.AdActivity;
import com.rendarix.mone.entity.ArtSignModel;
import com.rendarix.mone.widget.GridSpacingItemDecoration;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class MoreActivity extends AdActivity {


  @BindView(R.id.list)
  RecyclerView list;

  @BindView(R.id.topbar)
  QMUITopBarLayout topBar;

  @BindView(R.id.bannerView)
  FrameLayout bannerView;

  private ArtAdapter adapter;

  @Override
  protected int getContentViewId() {
    return R.layout.activity_more;
  }

  @Override
  protected void init() {
    topBar.setTitle("更多");
    topBar.addLeftBackImageButton().setOnClickListener(view -> onBackClick(view));

    list.setLayoutManager(new GridLayoutManager(mContext,2));
    // 16dp is converted to pixels for both spacing values; at density 3.0 that is 48px.
    list.addItemDecoration(new GridSpacingItemDecoration(2, QMUIDisplayHelper.dp2px(mContext,16), QMUIDisplayHelper.dp2px(mContext,16)));
    adapter = new ArtAdapter(ArtSignModel.getData2());
    list.setAdapter(adapter);
    // The lambda's adapter parameter hides the field of the same name; the call only forwards to
    // onItemClick.
    adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));

    // AdActivity shows the banner in bannerView.


  }

  private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {


    // The tapped position is passed to SignatureArtActivity unchanged.
    SignatureArtActivity.Companion.start(mContext,position);

  }

  private void onBackClick(View view) {
    finish();
  }
}
