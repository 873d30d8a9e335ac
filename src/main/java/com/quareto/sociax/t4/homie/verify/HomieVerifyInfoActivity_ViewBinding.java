/*
 * Connects HomieVerifyInfoActivity's annotated view fields to the views in its layout, and routes
 * clicks on the school row and the two card images to the activity's onClick. Each lookup throws
 * if a required view id is missing or has the wrong type, naming the field in the message. unbind
 * clears every field and listener so the views no longer reference the activity; calling it a
 * second time throws.
 */
package com.quareto.sociax.t4.homie.verify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.homieztech.www.R;

public class HomieVerifyInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private HomieVerifyInfoActivity target;

  /**
   * The three clickable views are kept so that unbind can detach their listeners.
   */
  private View viewSchoolName;

  private View viewStudentCard;

  private View viewOneCard;

  @UiThread
  public HomieVerifyInfoActivity_ViewBinding(HomieVerifyInfoActivity target) {
    // Looks views up from the activity window's decor view, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomieVerifyInfoActivity_ViewBinding(final HomieVerifyInfoActivity target, View source) {
    this.target = target;

    View view;
    target.mTvVerifyAlert = Utils.findRequiredViewAsType(source, R.id.tv_verify_alert, "field 'mTvVerifyAlert'", AppCompatTextView.class);
    target.mEdtRealName = Utils.findRequiredViewAsType(source, R.id.edt_real_name, "field 'mEdtRealName'", AppCompatEditText.class);
    target.mTvUniversityName = Utils.findRequiredViewAsType(source, R.id.tv_university_name, "field 'mTvUniversityName'", AppCompatTextView.class);
    target.mIvChangeSchool = Utils.findRequiredViewAsType(source, R.id.iv_change_school, "field 'mIvChangeSchool'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.ll_school_name, "field 'mLlSchoolName' and method 'onClick'");
    target.mLlSchoolName = Utils.castView(view, R.id.ll_school_name, "field 'mLlSchoolName'", LinearLayout.class);
    viewSchoolName = view;
    // The debouncing listener ignores further taps until the main thread resets it, so quick
    // repeated taps reach onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvUniversityYear = Utils.findRequiredViewAsType(source, R.id.tv_university_year, "field 'mTvUniversityYear'", AppCompatTextView.class);
    target.mTvUniversityMajor = Utils.findRequiredViewAsType(source, R.id.tv_university_major, "field 'mTvUniversityMajor'", AppCompatTextView.class);
    target.mTvUniversityDegree = Utils.findRequiredViewAsType(source, R.id.tv_university_degree, "field 'mTvUniversityDegree'", AppCompatTextView.class);
    target.mTvUniversityClass = Utils.findRequiredViewAsType(source, R.id.tv_university_class, "field 'mTvUniversityClass'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_student_card, "field 'mIvStudentCard' and method 'onClick'");
    target.mIvStudentCard = Utils.castView(view, R.id.iv_student_card, "field 'mIvStudentCard'", AppCompatImageView.class);
    viewStudentCard = view;
    // Routed the same way as the school row; onClick tells the views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_one_card, "field 'mIvOneCard' and method 'onClick'");
    target.mIvOneCard = Utils.castView(view, R.id.iv_one_card, "field 'mIvOneCard'", AppCompatImageView.class);
    viewOneCard = view;
    // The one-card image shares the same handler as the other two views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mTvOr = Utils.findRequiredViewAsType(source, R.id.tv_or, "field 'mTvOr'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomieVerifyInfoActivity target = this.target;
    // A second unbind finds target null and throws instead of clearing everything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvVerifyAlert = null;
    target.mEdtRealName = null;
    target.mTvUniversityName = null;
    target.mIvChangeSchool = null;
    target.mLlSchoolName = null;
    target.mTvUniversityYear = null;
    target.mTvUniversityMajor = null;
    target.mTvUniversityDegree = null;
    target.mTvUniversityClass = null;
    target.mIvStudentCard = null;
    target.mIvOneCard = null;
    target.mTvOr = null;

    // Detaching the listeners lets the views drop their references to this binding and, through
    // it, to the activity.
    viewSchoolName.setOnClickListener(null);
    viewSchoolName = null;
    viewStudentCard.setOnClickListener(null);
    viewStudentCard = null;
    viewOneCard.setOnClickListener(null);
    viewOneCard = null;
  }
}
