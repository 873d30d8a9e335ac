/*
 * Connects HomieConfirmSchoolActivity's annotated fields and click handler to its layout. The
 * constructor finds each view by id in the given root, casts it into the activity's field, and
 * routes clicks on the four clickable views to onViewClick. unbind reverses this by clearing the
 * fields and listeners, and it can succeed only once.
 */
package com.quareto.sociax.t4.homie.register;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.homieztech.www.R;

public class HomieConfirmSchoolActivity_ViewBinding implements Unbinder {
    private HomieConfirmSchoolActivity target;

    /**
     * Kept so unbind can detach the click listeners; tv_confirm has a handler but no field on the
     * activity.
     */
    private View viewReturn;
    private View viewSchoolLocation;
    private View viewSelectedSchool;
    private View viewConfirm;

    /**
     * Uses the window's decor view as root, so the content view must already be set; a missing id
     * makes findRequiredView throw.
     */
    @UiThread
    public HomieConfirmSchoolActivity_ViewBinding(HomieConfirmSchoolActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public HomieConfirmSchoolActivity_ViewBinding(final HomieConfirmSchoolActivity target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_return, "field 'mIvReturn' and method 'onViewClick'");
        target.mIvReturn = Utils.castView(view, R.id.iv_return, "field 'mIvReturn'", ImageView.class);
        viewReturn = view;
        // DebouncingOnClickListener drops a click that arrives before the re-enable it posts after
        // the previous click, so a quick double tap reaches onViewClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.mTvConfirmSchool = Utils.findRequiredViewAsType(source, R.id.tv_confirm_school, "field 'mTvConfirmSchool'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_confirm_school_location, "field 'mTvConfirmSchoolLocation' and method 'onViewClick'");
        target.mTvConfirmSchoolLocation = Utils.castView(view, R.id.tv_confirm_school_location, "field 'mTvConfirmSchoolLocation'", TextView.class);
        viewSchoolLocation = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_homie_selected_school, "field 'mTvHomieSelectedSchool' and method 'onViewClick'");
        target.mTvHomieSelectedSchool = Utils.castView(view, R.id.tv_homie_selected_school, "field 'mTvHomieSelectedSchool'", TextView.class);
        viewSelectedSchool = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        // Only the click handler is attached here, since the activity has no field for this view.
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onViewClick'");
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    /**
     * A second call throws IllegalStateException because target is nulled first. Clearing the
     * fields and listeners drops the references between the activity and its views.
     */
    @Override
    @CallSuper
    public void unbind() {
        HomieConfirmSchoolActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mIvReturn = null;
        target.mTvConfirmSchool = null;
        target.mTvConfirmSchoolLocation = null;
        target.mTvHomieSelectedSchool = null;
        target.progressBar = null;

        viewReturn.setOnClickListener(null);
        viewReturn = null;
        viewSchoolLocation.setOnClickListener(null);
        viewSchoolLocation = null;
        viewSelectedSchool.setOnClickListener(null);
        viewSelectedSchool = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
    }
}
