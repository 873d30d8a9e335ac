/*
 * A RelativeLayout cut off from touch input: dispatchTouchEvent returns false without calling
 * super, so its children get no touch events and the parent sees each event as unhandled.
 */
package com.quareto.sociax.t4.homie.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ForceRelativeLayout extends RelativeLayout {
    public ForceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForceRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not reached through dispatchTouchEvent, which skips super.
        return true;
    }
}
