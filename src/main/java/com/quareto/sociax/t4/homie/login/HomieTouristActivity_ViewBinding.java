/*
 * Finds the back icon and the login button by id under a root view and writes them into the
 * activity's fields. unbind nulls both fields and the stored activity, so a second unbind throws.
 */
package com.quareto.sociax.t4.homie.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.homieztech.www.R;

public class HomieTouristActivity_ViewBinding implements Unbinder {
  private HomieTouristActivity target;

  @UiThread
  public HomieTouristActivity_ViewBinding(HomieTouristActivity target) {
    // Without an explicit root view, the search runs under the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomieTouristActivity_ViewBinding(HomieTouristActivity target, View source) {
    this.target = target;

    // Each lookup fails if the view is missing or has another type; the text names the field in
    // that error.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomieTouristActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivBack = null;
    target.btnLogin = null;
  }
}
