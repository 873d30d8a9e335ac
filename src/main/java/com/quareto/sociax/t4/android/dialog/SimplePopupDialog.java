/*
 * Wraps a new ProgressBar, made from the builder's context, as the popup's whole content. The
 * width comes from the builder and the height wraps the bar.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

/**
 * A waiting popup: a spinning progress bar, as wide as its builder says.
 */
public class SimplePopupDialog extends PopupWindow {

    /**
     * The constructor is private, so instances come only from the builder.
     */
    private SimplePopupDialog(SimplePopupDialogBuilder builder) {
        // The three-argument PopupWindow constructor leaves this popup non-focusable.
        super(new ProgressBar(builder.context), builder.width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class SimplePopupDialogBuilder {
        private Context context;
        /**
         * Wraps the bar when setWidth is never called.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;

        public SimplePopupDialogBuilder(Context context) {
            this.context = context;
        }

        public SimplePopupDialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public SimplePopupDialog build() {
            return new SimplePopupDialog(this);
        }
    }
}
