/*
 * Builds a themed confirmation dialog. The Builder holds an optional title, an optional message
 * and up to two buttons; create() inflates popup_alert_dialog, shows or hides each part according
 * to what was set, and returns the dialog already on screen. A button that has a listener reports
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to it and then dismisses the dialog. After showing the
 * dialog, showDialog resizes the window to 90% of the width and 70% of the height returned by
 * UnitSociax.
 */
package com.quareto.tschat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quareto.sociax.t4.unit.UnitSociax;
import com.quareto.tschat.R;

public class AlertDialog2 extends Dialog {

    /**
     * Package-private, so code outside this package gets instances only through Builder.create().
     */
    AlertDialog2(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        private Context context;
        private String positiveText, negativeText;
        private String message;
        private String title;
        private View customView;
        /**
         * 0 means no size was given, and create() then keeps the layout's text size.
         */
        private int messageSize;
        private int titleSize;
        private android.content.DialogInterface.OnClickListener
                positiveListener,
                negativeListener;
        /**
         * Overwritten by each create() call; they hold the containers around the confirm and
         * cancel buttons, so a missing button hides its whole container.
         */
        private View leftLayout, rightLayout;

        public Builder(Context context){
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         *
         * @return
         */
        public Builder setMessage(String message, int textSizeSp) {
            this.message = message;
            // A size of 0 or below keeps the size stored before, which is 0 unless an earlier call
            // set one.
            if(textSizeSp>0)
                this.messageSize = textSizeSp;
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title, int textSizeSp) {
            this.title = title;
            if(textSizeSp>0)
                this.titleSize = textSizeSp;
            return this;
        }

        public Builder setPositiveButton(String positiveText,
                                         android.content.DialogInterface.OnClickListener listener) {
            // A null text hides the button and its container in create(); with a null listener the
            // button still shows but gets no click handler, so a click does not close the dialog.
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeText,
                                         android.content.DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new dialog, so calling create() twice puts two dialogs on
         * screen.
         */
        public AlertDialog2 create(){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final AlertDialog2 dialog = new AlertDialog2(context, R.style.my_dialog);
            // 把自定义的布局文件加在dialog中
            View layout = inflater.inflate(R.layout.popup_alert_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            leftLayout = layout.findViewById(R.id.ll_left);
            rightLayout = layout.findViewById(R.id.ll_right);
            // set the dialog title
            if(title!=null){
                TextView tv = (TextView)layout.findViewById(R.id.tv_title);
                tv.setText(title);
                // setTextSize(float) takes scaled pixels, so these sizes are in sp.
                if(titleSize>0)
                    tv.setTextSize(titleSize);
                tv.setVisibility(View.VISIBLE);
            }else{
                layout.findViewById(R.id.tv_title).setVisibility(View.GONE);
            }
            // set the confirm button
            if (positiveText != null) {
                rightLayout.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.positiveButton).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener runs before dismiss(), so it still sees the
                                    // dialog open.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                rightLayout.setVisibility(View.GONE);
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeText != null) {
                leftLayout.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.negativeButton).setVisibility(View.VISIBLE);
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                leftLayout.setVisibility(View.GONE);
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (message != null) {
                // The message takes precedence over customView; when neither is set, the content
                // area is hidden.
                TextView tv = (TextView)layout.findViewById(R.id.tv_message);
                tv.setText(message);
                if(messageSize>0)
                    tv.setTextSize(messageSize);
            } else if (customView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(
                        customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                ((LinearLayout) layout.findViewById(R.id.content)).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            // The dialog is already showing when create() returns.
            showDialog(dialog);
            return dialog;
        }

        /**
         * 展示dialog的方法，因为上面的类加载方式与标准dialog不同，需要自己进行dialog的show方法
         * 此方法的作用类似于<T>dialog.show()</T>
         * @param dialog
         */
        private void showDialog(AlertDialog2 dialog){
            dialog.show();
            //设置dialog的长宽
            Window window = dialog.getWindow();
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // Sized after show(), on the displayed window; for example, a width of 1080 and a
            // height of 1920 give (int)(1080 * 0.9) = 972 by (int)(1920 * 0.7) = 1344.
            params.width = (int)(UnitSociax.getWindowWidth(context)*0.9);
            params.height = (int)(UnitSociax.getWindowHeight(context)*0.7);
            // Only setAttributes applies the edited params; changing the fields alone does not
            // resize the window.
            window.setAttributes(params);
        }
    }

}
