/*
 * Inflates the shared title bar layout once per screen and gives subclasses its three text views,
 * which they fill in their constructors. Screens take the root from getLayout and attach their
 * click listeners to getLeft and getRight.
 */
package com.quareto.sociax.component;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.homieztech.www.R;

/**
 * A screen's title bar (layout title_bar): a left view, the centred title and a right view.
 * The screen puts getLayout() above its content and binds the left and right clicks.
 */
public abstract class CustomTitle {
    protected Activity context;
    protected View layout;
    protected TextView left;
    protected TextView center;
    protected TextView right;

    protected CustomTitle(Activity context) {
        this.context = context;
        // Inflated with a null parent, so the screen must add the view to its own layout; the
        // three lookups rely on title_bar holding these ids.
        layout = context.getLayoutInflater().inflate(R.layout.title_bar, null);
        left = (TextView) layout.findViewById(R.id.tv_title_left);
        center = (TextView) layout.findViewById(R.id.tv_title_center);
        right = (TextView) layout.findViewById(R.id.tv_title_right);
    }

    public View getLayout() {
        return layout;
    }

    public View getLeft() {
        return left;
    }

    public View getRight() {
        return right;
    }

    public void setTitle(String title) {
        center.setText(title);
    }
}
