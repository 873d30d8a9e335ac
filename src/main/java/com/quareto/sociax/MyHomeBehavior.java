/*
 * Makes a ViewPager track the bottom edge of a sibling AppBarLayout inside a CoordinatorLayout.
 * The layout calls layoutDependsOn for each sibling, and whenever an app bar sibling moves or
 * resizes it calls onDependentViewChanged, which shifts the pager to sit just under it. Each
 * overridden callback casts the child to ViewPager and forwards it to a public handle method, so
 * attaching this behavior to any other view type fails with a ClassCastException. The
 * nested-scroll callbacks come in the framework's order: start, accepted, pre-scroll, scroll,
 * stop. Their handlers and the touch handlers only log and defer to the base Behavior.
 */
package com.quareto.sociax;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quareto.sociax.t4.util.LogUtils;

public class MyHomeBehavior extends CoordinatorLayout.Behavior {
    /**
     * No-argument constructor, for attaching the behavior from code through the layout params.
     */
    public MyHomeBehavior() {

    }

    /**
     * CoordinatorLayout calls this constructor when the behavior is named in a layout_behavior XML
     * attribute.
     */
    public MyHomeBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isAppBarDependent(parent, (ViewPager) child, dependency);
    }

    /**
     * Any AppBarLayout sibling counts as a dependency; the parent and pager arguments play no part
     * in the answer.
     */
    public boolean isAppBarDependent(CoordinatorLayout parent, ViewPager child, View dependency) {
        return dependency instanceof AppBarLayout;
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return offsetByDependentHeight(parent, (ViewPager) child, dependency);
    }

    /**
     * Worked example: if the app bar's bottom is at 300 and the pager's top is at 120, the offset
     * is 180 and the top moves to 300. A second call with nothing changed gives 300 - 300 = 0, so
     * the pager stays put.
     */
    public boolean offsetByDependentHeight(CoordinatorLayout parent, ViewPager child, View dependency) {
        LogUtils.logD("MyHomeBehavior onDependentViewChanged");
        // offsetTopAndBottom moves the pager relative to where it is now, so it moves by the gap
        // between its top and the app bar's bottom and comes to sit right below the bar, however
        // often this is called. Returning true tells CoordinatorLayout the child moved.
        child.offsetTopAndBottom(dependency.getBottom() - child.getTop());
        return true;
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        handleNestedScroll(coordinatorLayout,(ViewPager)child,target,dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    /**
     * The consumed and unconsumed distances from the scrolling target are passed to the base class
     * unchanged; nothing here moves the pager in response.
     */
    public void handleNestedScroll(CoordinatorLayout coordinatorLayout, ViewPager child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

        LogUtils.logD("MyHomeBehavior onNestedScroll");
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        return handleStartNestedScroll(coordinatorLayout,(ViewPager)child,directTargetChild,target,nestedScrollAxes);
    }

    /**
     * The answer decides whether the later nested-scroll callbacks reach this behavior for the
     * gesture, and it is whatever the base class returns.
     */
    public boolean handleStartNestedScroll(CoordinatorLayout coordinatorLayout, ViewPager child, View directTargetChild, View target, int nestedScrollAxes) {
        LogUtils.logD("MyHomeBehavior onStartNestedScroll");
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target) {
        handleStopNestedScroll(coordinatorLayout,(ViewPager)child,target);
    }

    public void handleStopNestedScroll(CoordinatorLayout coordinatorLayout, ViewPager child, View target) {
        LogUtils.logD("MyHomeBehavior onStopNestedScroll");
        super.onStopNestedScroll(coordinatorLayout, child, target);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        handleNestedPreScroll(coordinatorLayout,(ViewPager)child,target,dx,dy,consumed);
    }

    /**
     * Nothing here writes into consumed, so the pager takes none of dx or dy before the target
     * scrolls.
     */
    public void handleNestedPreScroll(CoordinatorLayout coordinatorLayout, ViewPager child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        LogUtils.logD("MyHomeBehavior onNestedPreScroll");
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return handleInterceptTouch(parent,(ViewPager)child,ev);
    }

    /**
     * Touch interception is left to the base class, so this behavior adds no gesture handling of
     * its own.
     */
    public boolean handleInterceptTouch(CoordinatorLayout parent, ViewPager child, MotionEvent ev) {
        LogUtils.logD("MyHomeBehavior onInterceptTouchEvent");
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, View child, MotionEvent ev) {
        return handleTouch(parent,(ViewPager)child,ev);
    }

    public boolean handleTouch(CoordinatorLayout parent, ViewPager child, MotionEvent ev) {
        LogUtils.logD("MyHomeBehavior onTouchEvent");
        return super.onTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        handleNestedScrollAccepted(coordinatorLayout,(ViewPager)child,directTargetChild,target,nestedScrollAxes);
    }

    public void handleNestedScrollAccepted(CoordinatorLayout coordinatorLayout, ViewPager child, View directTargetChild, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
        LogUtils.logD("MyHomeBehavior onNestedScrollAccepted");
    }

}
