/*
 * Registers on the decor view's tree observer when constructed and keeps the last state in
 * visible. The Listener hears only changes of that state, never repeats.
 */
package com.quareto.tschat.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of a screen opens or closes: after each layout of the window it
 * compares the visible part of the window with the whole, and takes a loss of more than a quarter
 * of the height as the keyboard.
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface Listener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    private final View root;
    private Listener listener;
    private boolean visible;

    public SoftKeyboardWatcher(Activity activity) {
        // The decor view spans the whole window, so its visible frame shrinks when the keyboard
        // covers part of it.
        root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        int height = root.getRootView().getHeight();
        // Example with height 1920: a quarter is 480. A frame.bottom of 1100 hides 820 pixels and
        // counts as the keyboard, while a 100-pixel bar at the bottom does not.
        boolean nowVisible = height - frame.bottom > height / 4;
        // Layouts happen often, so only a flip of the state reaches the listener. visible starts
        // false, so a keyboard already open is reported at the first layout.
        if (nowVisible != visible) {
            visible = nowVisible;
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(visible);
            }
        }
    }
}
