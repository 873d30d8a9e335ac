/*
 * Callback that WheelView.setCurrentItem runs after the current item changes, whether by code or
 * by a drag.
 */
package com.quareto.sociax.t4.android.widget.wheelview;

/**
 * Told whenever a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onWheelChanged(WheelView wheel, int oldValue, int newValue);
}
