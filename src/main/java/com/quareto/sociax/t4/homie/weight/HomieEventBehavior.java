/*
 * A CoordinatorLayout.Behavior whose two nested-scroll callbacks only forward to the base class,
 * so the attached child's scrolling follows the base behaviour.
 */
package com.quareto.sociax.t4.homie.weight;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

public class HomieEventBehavior extends CoordinatorLayout.Behavior {
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // The base returns false, so this behaviour is not chosen for the nested scroll and
        // onNestedScroll is not sent to it.
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }
}
