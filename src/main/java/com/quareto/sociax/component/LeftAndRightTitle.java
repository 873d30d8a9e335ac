/*
 * Fills the sides of the base title bar in one of several ways, chosen by constructor: a drawable
 * set as the view's left image, or plain text.
 */
package com.quareto.sociax.component;

import android.app.Activity;

/**
 * Title bar with an image or text on each side; the right one is the screen's action (text, with an
 * optional colour, or an image).
 */
public class LeftAndRightTitle extends CustomTitle {

    public LeftAndRightTitle(int leftRes, Activity context) {
        super(context);
        // The drawable goes in the left compound slot at its own size; the zeros leave the top,
        // right and bottom slots without a drawable.
        left.setCompoundDrawablesWithIntrinsicBounds(leftRes, 0, 0, 0);
    }

    public LeftAndRightTitle(Activity context, int leftRes, String rightText) {
        this(leftRes, context);
        right.setText(rightText);
    }

    public LeftAndRightTitle(Activity context, int leftRes, String rightText, int rightColorRes) {
        this(context, leftRes, rightText);
        // The colour is looked up from the resource id here, so rightColorRes must be a colour
        // resource id, not a colour value.
        right.setTextColor(context.getResources().getColor(rightColorRes));
    }

    public LeftAndRightTitle(Activity context, int leftRes, int rightRes) {
        this(leftRes, context);
        // The right image also goes in its view's left compound slot, so it sits before any text
        // that view holds.
        right.setCompoundDrawablesWithIntrinsicBounds(rightRes, 0, 0, 0);
    }

    public LeftAndRightTitle(Activity context, String leftText, String rightText) {
        super(context);
        left.setText(leftText);
        right.setText(rightText);
    }
}
