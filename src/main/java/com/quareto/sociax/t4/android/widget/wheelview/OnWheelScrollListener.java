/*
 * Callbacks around one touch drag: started on the first move, finished on release or cancel.
 */
package com.quareto.sociax.t4.android.widget.wheelview;

/**
 * Told when the user starts and stops dragging a wheel.
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
