/*
 * Unbinder that fills DownProgressView.imageView from the progress_im view and clears it again on
 * unbind; the one-argument constructor searches the popup itself for the view.
 */
package com.rendarix.mone.view.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rendarix.mone.R;

public class DownProgressView_ViewBinding implements Unbinder {
  private DownProgressView target;

  @UiThread
  public DownProgressView_ViewBinding(DownProgressView target) {
    this(target, target);
  }

  @UiThread
  public DownProgressView_ViewBinding(DownProgressView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if progress_im is missing or is not an ImageView, so a
    // mismatch with the layout fails at bind time.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.progress_im, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DownProgressView target = this.target;
    // Since target is nulled on the first call, a second unbind throws rather than passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
