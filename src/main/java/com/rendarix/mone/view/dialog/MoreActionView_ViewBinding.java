/*
 * Unbinder that attaches a click listener to each of the eight action views of a MoreActionView
 * and forwards every click to its OnClick, which then tells the views apart by id. Each view is
 * kept in its own field so that unbind can detach the listener later. The constructor and unbind
 * run on the UI thread, and unbind works only once.
 */
package com.rendarix.mone.view.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendarix.mone.R;

public class MoreActionView_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; while it is non-null, the bindings are still live.
   */
  private MoreActionView target;

  /**
   * Holds the iv_close view; each of the following fields likewise holds one clicked view found
   * below and is kept only so unbind can remove its listener.
   */
  private View view2131231189;

  private View view2131231237;

  private View view2131231235;

  private View view2131231236;

  private View view2131231652;

  private View view2131231321;

  private View view2131231651;

  private View view2131231650;

  @UiThread
  public MoreActionView_ViewBinding(MoreActionView target) {
    this(target, target);
  }

  @UiThread
  public MoreActionView_ViewBinding(final MoreActionView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the inflated layout, so all eight ids must
    // exist, even the row that onCreate later hides.
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'OnClick'");
    view2131231189 = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap reaches OnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_to_sign, "method 'OnClick'");
    view2131231237 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_to_cloud, "method 'OnClick'");
    view2131231235 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_to_phone, "method 'OnClick'");
    view2131231236 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_to_share, "method 'OnClick'");
    view2131231652 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_to_down_phone, "method 'OnClick'");
    view2131231321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_to_rename, "method 'OnClick'");
    view2131231651 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_to_delete, "method 'OnClick'");
    view2131231650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared first, so a second unbind hits the exception above instead of touching the
    // view fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops that listener's reference to target, and nulling the field
    // releases the view.
    view2131231189.setOnClickListener(null);
    view2131231189 = null;
    view2131231237.setOnClickListener(null);
    view2131231237 = null;
    view2131231235.setOnClickListener(null);
    view2131231235 = null;
    view2131231236.setOnClickListener(null);
    view2131231236 = null;
    view2131231652.setOnClickListener(null);
    view2131231652 = null;
    view2131231321.setOnClickListener(null);
    view2131231321 = null;
    view2131231651.setOnClickListener(null);
    view2131231651 = null;
    view2131231650.setOnClickListener(null);
    view2131231650 = null;
  }
}
