/*
 * Binds the views of a HomieCardFragment's layout to the fragment's fields and later clears them.
 * The constructor takes the fragment and the root view of its layout, looks up each id under that
 * root and stores the cast view in the matching field. unbind() then sets every one of those same
 * fields back to null. The binding works once: after unbind() it holds no fragment, and a second
 * unbind() throws.
 */
package com.quareto.sociax.t4.homie.card;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.homieztech.www.R;
import com.quareto.sociax.t4.homie.weight.HomieUserScopeView;
import com.quareto.sociax.t4.homie.weight.HomieUserStringView;
import com.quareto.sociax.t4.homie.weight.HomieUserView;

public class HomieCardFragment_ViewBinding implements Unbinder {
    /**
     * The fragment whose fields are filled. The constructor sets it, and unbind() clears it to
     * null, which also marks the binding as already released.
     */
    private HomieCardFragment target;

    /**
     * Must run on the main thread because it touches views. source must be the root of the
     * fragment's layout, since every id is searched for beneath it.
     */
    @UiThread
    public HomieCardFragment_ViewBinding(HomieCardFragment target, View source) {
        this.target = target;

        // Each lookup throws an IllegalStateException if the id is missing under source or the
        // view is not of the given class. The quoted field name is used only in that message.
        // Every view listed here must therefore exist in the layout, or binding stops at the first
        // missing one and the fields after it stay unset.
        target.lottieAnimation = Utils.findRequiredViewAsType(source, R.id.lottie_animation, "field 'lottieAnimation'", LottieAnimationView.class);
        target.lottieBreathAnimation = Utils.findRequiredViewAsType(source, R.id.lottie_breath_animation, "field 'lottieBreathAnimation'", LottieAnimationView.class);
        target.ivHomieUserHeader = Utils.findRequiredViewAsType(source, R.id.iv_homie_user_header, "field 'ivHomieUserHeader'", ImageView.class);
        target.homieUserView = Utils.findRequiredViewAsType(source, R.id.homie_user_view, "field 'homieUserView'", HomieUserView.class);
        target.homieUserStringView = Utils.findRequiredViewAsType(source, R.id.homie_user_string_view, "field 'homieUserStringView'", HomieUserStringView.class);
        target.homieUserScopeView = Utils.findRequiredViewAsType(source, R.id.homie_scope_user_view, "field 'homieUserScopeView'", HomieUserScopeView.class);
        target.tvUserName = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
        target.tvRelyCount = Utils.findRequiredViewAsType(source, R.id.tv_rely_count, "field 'tvRelyCount'", TextView.class);
        target.tvFollowedCount = Utils.findRequiredViewAsType(source, R.id.tv_followed_count, "field 'tvFollowedCount'", TextView.class);
        target.tvFollowingCount = Utils.findRequiredViewAsType(source, R.id.tv_following_count, "field 'tvFollowingCount'", TextView.class);
        target.tvIntersection = Utils.findRequiredViewAsType(source, R.id.tv_intersection, "field 'tvIntersection'", TextView.class);
        // These RecyclerView fields only receive their views here; adapters and layout managers
        // are not set by this binding.
        target.ryIntersectionFollow = Utils.findRequiredViewAsType(source, R.id.ry_intersection_follow, "field 'ryIntersectionFollow'", RecyclerView.class);
        target.ryIntersectionHabit = Utils.findRequiredViewAsType(source, R.id.ry_intersection_habit, "field 'ryIntersectionHabit'", RecyclerView.class);
        target.ryIntersectionTarget = Utils.findRequiredViewAsType(source, R.id.ry_intersection_target, "field 'ryIntersectionTarget'", RecyclerView.class);
        // Bound as a TextView, so the view at this id must be a TextView or a subclass, and the
        // field's declared type must accept one.
        target.ryIntersectionSchool = Utils.findRequiredViewAsType(source, R.id.ry_intersection_school, "field 'ryIntersectionSchool'", TextView.class);
        target.llInInfo = Utils.findRequiredViewAsType(source, R.id.ll_in_info, "field 'llInInfo'", LinearLayout.class);
        target.ivHomieFollow = Utils.findRequiredViewAsType(source, R.id.iv_homie_follow, "field 'ivHomieFollow'", ImageView.class);
        target.ivSex = Utils.findRequiredViewAsType(source, R.id.iv_sex, "field 'ivSex'", ImageView.class);
        target.llHomieCard = Utils.findRequiredViewAsType(source, R.id.ll_homie_card, "field 'llHomieCard'", LinearLayout.class);
        target.ivHandLeft = Utils.findRequiredViewAsType(source, R.id.iv_hand_left, "field 'ivHandLeft'", ImageView.class);
        target.ivHandRight = Utils.findRequiredViewAsType(source, R.id.iv_hand_right, "field 'ivHandRight'", ImageView.class);
        target.ivBg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'ivBg'", ImageView.class);
        target.ivBlink = Utils.findRequiredViewAsType(source, R.id.iv_blink, "field 'ivBlink'", ImageView.class);
        target.llFollow = Utils.findRequiredViewAsType(source, R.id.ll_follow, "field 'llFollow'", LinearLayout.class);
        target.llInterested = Utils.findRequiredViewAsType(source, R.id.ll_interested, "field 'llInterested'", LinearLayout.class);
        target.llTarget = Utils.findRequiredViewAsType(source, R.id.ll_target, "field 'llTarget'", LinearLayout.class);
        target.llSchool = Utils.findRequiredViewAsType(source, R.id.ll_school, "field 'llSchool'", LinearLayout.class);
        target.tvCircle = Utils.findRequiredViewAsType(source, R.id.tv_circle, "field 'tvCircle'", TextView.class);
        target.ryIntersectionCircle = Utils.findRequiredViewAsType(source, R.id.ry_intersection_circle, "field 'ryIntersectionCircle'", RecyclerView.class);
        target.rlCircle = Utils.findRequiredViewAsType(source, R.id.rl_circle, "field 'rlCircle'", RelativeLayout.class);
        target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tvHome'", TextView.class);
        target.tvIntersectionHome = Utils.findRequiredViewAsType(source, R.id.tv_intersection_home, "field 'tvIntersectionHome'", TextView.class);
        target.rlHome = Utils.findRequiredViewAsType(source, R.id.rl_home, "field 'rlHome'", RelativeLayout.class);
        target.ivShadow = Utils.findRequiredViewAsType(source, R.id.iv_shadow, "field 'ivShadow'", ImageView.class);
        // The order of these lookups has no effect. A new field needs an entry both here and in
        // unbind().
        target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll, "field 'nestedScrollView'", NestedScrollView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // The fragment is copied to a local so the field can be cleared before the view fields are
        // nulled. A second call finds null and throws instead of doing nothing.
        HomieCardFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // This list nulls the same fields the constructor assigns, so the fragment keeps none of
        // the views bound above. Fragment code that reads these fields after unbind() sees null.
        target.lottieAnimation = null;
        target.lottieBreathAnimation = null;
        target.ivHomieUserHeader = null;
        target.homieUserView = null;
        target.homieUserStringView = null;
        target.homieUserScopeView = null;
        target.tvUserName = null;
        target.tvRelyCount = null;
        target.tvFollowedCount = null;
        target.tvFollowingCount = null;
        target.tvIntersection = null;
        target.ryIntersectionFollow = null;
        target.ryIntersectionHabit = null;
        target.ryIntersectionTarget = null;
        target.ryIntersectionSchool = null;
        target.llInInfo = null;
        target.ivHomieFollow = null;
        target.ivSex = null;
        target.llHomieCard = null;
        target.ivHandLeft = null;
        target.ivHandRight = null;
        target.ivBg = null;
        target.ivBlink = null;
        target.llFollow = null;
        target.llInterested = null;
        target.llTarget = null;
        target.llSchool = null;
        target.tvCircle = null;
        target.ryIntersectionCircle = null;
        target.rlCircle = null;
        target.tvHome = null;
        target.tvIntersectionHome = null;
        target.rlHome = null;
        target.ivShadow = null;
        target.nestedScrollView = null;
    }
}
