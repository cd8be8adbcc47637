/*
 * Unbinder that hooks a debouncing click listener onto each of the five clickable views of an
 * UpLoadSelectView and sends every click to its OnClick. It keeps each view in a field so unbind
 * can detach the listener. unbind may be called only once, and after it the fields are null.
 */
package com.rendarix.mone.view.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendarix.mone.R;

public class UpLoadSelectView_ViewBinding implements Unbinder {
  private UpLoadSelectView target;

  /**
   * Holds the option_one view; the next four fields hold option_two, option_three,
   * iv_close_select_file and rl_root in that order, and only unbind uses them.
   */
  private View view2131231240;

  private View view2131231243;

  private View view2131231241;

  private View view2131231190;

  private View view2131231648;

  @UiThread
  public UpLoadSelectView_ViewBinding(UpLoadSelectView target) {
    this(target, target);
  }

  @UiThread
  public UpLoadSelectView_ViewBinding(final UpLoadSelectView target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if its id is missing from dialog_file_select, so all five views must
    // exist in that layout.
    view = Utils.findRequiredView(source, R.id.option_one, "method 'OnClick'");
    view2131231240 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.option_two, "method 'OnClick'");
    view2131231243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.option_three, "method 'OnClick'");
    view2131231241 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close_select_file, "method 'OnClick'");
    view2131231190 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // rl_root gets a listener too, so a tap on it reaches OnClick and falls through to the dismiss
    // branch.
    view = Utils.findRequiredView(source, R.id.rl_root, "method 'OnClick'");
    view2131231648 = view;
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
    // Guards against a second call, since target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131231240.setOnClickListener(null);
    view2131231240 = null;
    view2131231243.setOnClickListener(null);
    view2131231243 = null;
    view2131231241.setOnClickListener(null);
    view2131231241 = null;
    view2131231190.setOnClickListener(null);
    view2131231190 = null;
    view2131231648.setOnClickListener(null);
    view2131231648 = null;
  }
}
