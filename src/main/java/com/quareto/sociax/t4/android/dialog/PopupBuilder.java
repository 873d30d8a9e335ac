/*
 * Collects a title, a message and a button's text and listener through chained setters. Each call
 * to build inflates a fresh layout and fills it. The shared layout's input field and second button
 * are hidden, so only one button remains.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;

/**
 * Builds a notice popup (layout dialog_confirm): a title, a message and one button.
 */
public class PopupBuilder {

    /**
     * Setters may be called in any order and repeated; build reads the values as they are at that
     * moment, so one builder can make several popups.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String buttonText;
        private View.OnClickListener buttonListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * The listener gets only the button's click; build adds nothing that closes the popup, so
         * the listener or an outside tap has to dismiss it.
         */
        public Builder setButton(String buttonText, View.OnClickListener buttonListener) {
            this.buttonText = buttonText;
            this.buttonListener = buttonListener;
            return this;
        }

        public PopupWindow build() {
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_confirm, null);
            ((TextView) layout.findViewById(R.id.tv_confirm_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_confirm_message)).setText(message);
            layout.findViewById(R.id.et_confirm_input).setVisibility(View.GONE);
            layout.findViewById(R.id.tv_confirm_negative).setVisibility(View.GONE);
            TextView button = (TextView) layout.findViewById(R.id.tv_confirm_positive);
            button.setText(buttonText);
            button.setOnClickListener(buttonListener);
            // Focusable and outside-touchable, so a tap outside closes it; the caller still has to
            // show the returned popup.
            PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            return popup;
        }
    }
}
