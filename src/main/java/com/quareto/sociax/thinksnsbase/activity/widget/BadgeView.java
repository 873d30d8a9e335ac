/*
 * Shows a count as a small red oval badge with white, centred 10 sp text.
 */
package com.quareto.sociax.thinksnsbase.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red round badge with a count (99+ above 99); hidden while the count is 0.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        // Hidden until the first positive count arrives.
        setVisibility(GONE);
    }

    public void setBadgeCount(int count) {
        // Counts over 99 read "99+" (150 gives "99+", 7 gives "7"); zero and negative counts still
        // set the text but hide the view.
        setText(count > 99 ? "99+" : String.valueOf(count));
        setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
