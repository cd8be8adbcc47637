/*
 * Unbinder that fills UpProgressView's tv_notice and imageView from the popup's own views and
 * nulls them again on unbind.
 */
package com.rendarix.mone.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendarix.mone.R;

public class UpProgressView_ViewBinding implements Unbinder {
  private UpProgressView target;

  @UiThread
  public UpProgressView_ViewBinding(UpProgressView target) {
    this(target, target);
  }

  @UiThread
  public UpProgressView_ViewBinding(UpProgressView target, View source) {
    this.target = target;

    // Both lookups throw if a view is missing or has the wrong type, so dialog_progress must
    // contain a TextView tv_notice and an ImageView progress_im.
    target.tv_notice = Utils.findRequiredViewAsType(source, R.id.tv_notice, "field 'tv_notice'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.progress_im, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UpProgressView target = this.target;
    // Only the first unbind succeeds; any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_notice = null;
    target.imageView = null;
  }
}
