/*
 * Resizes an activity's root content view so it fits above the soft keyboard. attach builds an
 * instance that listens to global layout on the first child of the content frame. On each layout
 * pass it measures the window's visible display frame and, when that height changes, sets the
 * child's height to the visible area or back to the height recorded on the first layout. The
 * listener holds the instance, so it lives as long as the listener stays registered.
 */
package com.quareto.sociax.t4.homie.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardHeightAdjuster {

    public static void attach(Activity activity) {
        new KeyboardHeightAdjuster(activity);
    }

    private int originalContentHeight;
    private int previousVisibleHeight;
    private FrameLayout.LayoutParams contentParams;
    private View contentView;
    private boolean firstLayout = true;
    private int statusBarHeight;
    private Activity activity;

    private KeyboardHeightAdjuster(Activity activity) {
        // Reads the platform's status bar height in pixels, used only for the KitKat-and-later
        // height below.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        // Assumes the first child of the content frame carries FrameLayout.LayoutParams, as cast
        // at the end of this constructor.
        contentView = ((FrameLayout)activity.findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    // The first layout records the unresized height, which is restored whenever
                    // the keyboard is judged hidden.
                    originalContentHeight = contentView.getHeight();
                    firstLayout = false;
                }
                adjustContentHeight();
            }
        });
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // Skipping unchanged heights matters because requestLayout below causes another layout
        // pass and so another call here.
        if (visibleHeight != previousVisibleHeight) {
            int screenHeight = contentView.getRootView().getHeight();
            int heightDifference = screenHeight - visibleHeight;
            // The keyboard counts as shown when over a quarter of the screen is hidden, e.g.
            // screen 1920, visible 1000: difference 920 exceeds 480.
            boolean keyboardVisible = heightDifference > screenHeight / 4;
            if (keyboardVisible) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // This equals the visible height plus the status bar, e.g. 1000 + 60 = 1060
                    // pixels.
                    contentParams.height = screenHeight - heightDifference + statusBarHeight;
                } else
                    contentParams.height = screenHeight - heightDifference;
            } else {
                contentParams.height = originalContentHeight;
            }
            contentView.requestLayout();
            previousVisibleHeight = visibleHeight;
        }
    }

    /**
     * Height of the part of the window not covered by system decorations such as the keyboard.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
