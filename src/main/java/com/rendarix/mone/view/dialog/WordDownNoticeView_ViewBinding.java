/*
 * Unbinder that fills WordDownNoticeView's seven view fields from its layout and routes clicks on
 * the privacy link, the buy button and the close icon to its onClick. It keeps those three clicked
 * views in fields so unbind can detach their listeners; unbind then nulls the target's fields and
 * may be called only once.
 */
package com.rendarix.mone.view.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rendarix.mone.R;

public class WordDownNoticeView_ViewBinding implements Unbinder {
  private WordDownNoticeView target;

  /**
   * Holds the tv_privacy_rule view; the next two fields hold bt_to_buy and iv_close, and all three
   * are kept only for unbind.
   */
  private View view2131230863;

  private View view2131230855;

  private View view2131231189;

  @UiThread
  public WordDownNoticeView_ViewBinding(WordDownNoticeView target) {
    this(target, target);
  }

  @UiThread
  public WordDownNoticeView_ViewBinding(final WordDownNoticeView target, View source) {
    this.target = target;

    View view;
    // onCreate reads the price fields right after binding, and onClick reads buyKnowCheck and
    // payWayWechat. A missing id or a wrong widget type therefore throws here, not later.
    target.buyKnowCheck = Utils.findRequiredViewAsType(source, R.id.bt_buy_know, "field 'buyKnowCheck'", CheckBox.class);
    target.payWayWechat = Utils.findRequiredViewAsType(source, R.id.single_wechat_radio, "field 'payWayWechat'", RadioButton.class);
    target.totalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'totalPrice'", TextView.class);
    target.tv_price_all = Utils.findRequiredViewAsType(source, R.id.tv_price_all, "field 'tv_price_all'", TextView.class);
    target.tv_imagesize = Utils.findRequiredViewAsType(source, R.id.tv_imagesize, "field 'tv_imagesize'", TextView.class);
    target.tv_memberPrice = Utils.findRequiredViewAsType(source, R.id.tv_memberPrice, "field 'tv_memberPrice'", TextView.class);
    target.tv_normalPrice = Utils.findRequiredViewAsType(source, R.id.tv_normalPrice, "field 'tv_normalPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_privacy_rule, "method 'onClick'");
    view2131230863 = view;
    // This debouncing listener runs before the NoFastClickUtils check in onClick, so a click has
    // to pass both filters.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_to_buy, "method 'onClick'");
    view2131230855 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'onClick'");
    view2131231189 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WordDownNoticeView target = this.target;
    // A repeat call throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the target's view fields first, then detaches the three listeners so that none of
    // them can still call onClick on it.
    target.buyKnowCheck = null;
    target.payWayWechat = null;
    target.totalPrice = null;
    target.tv_price_all = null;
    target.tv_imagesize = null;
    target.tv_memberPrice = null;
    target.tv_normalPrice = null;

    view2131230863.setOnClickListener(null);
    view2131230863 = null;
    view2131230855.setOnClickListener(null);
    view2131230855 = null;
    view2131231189.setOnClickListener(null);
    view2131231189 = null;
  }
}
