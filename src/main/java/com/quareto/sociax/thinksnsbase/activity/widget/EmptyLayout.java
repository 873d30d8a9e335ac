/*
 * Stands in for an empty list as a vertical, centred image above a text; callers set the text and
 * image first, then switch it on or off with setErrorType, and may hang a tap listener on it to
 * reload.
 */
package com.quareto.sociax.thinksnsbase.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The state shown in place of an empty list: an image and a text. setErrorType(NODATA) shows it,
 * setErrorType(HIDE_LAYOUT) hides it.
 */
public class EmptyLayout extends LinearLayout {
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private ImageView image;
    private TextView text;
    /**
     * Read only when NODATA is set, so a later change shows at the next NODATA call.
     */
    private String noDataContent = "";

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNoDataContent(String noDataContent) {
        this.noDataContent = noDataContent;
    }

    /**
     * Sets the picture at once, whether the layout is shown or not.
     */
    public void setErrorImag(int imageRes) {
        image.setImageResource(imageRes);
    }

    /**
     * Any type other than NODATA and HIDE_LAYOUT leaves the layout as it is.
     */
    public void setErrorType(int type) {
        switch (type) {
            case NODATA:
                text.setText(noDataContent);
                setVisibility(VISIBLE);
                break;
            case HIDE_LAYOUT:
                setVisibility(GONE);
                break;
        }
    }

    /** A tap on the layout (to load again) goes to the listener. */
    public void setOnLayoutClickListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
