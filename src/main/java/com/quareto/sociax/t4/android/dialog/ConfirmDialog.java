/*
 * Builds a popup dialog in two steps. ConfirmDialogBuilder collects the texts, input settings and
 * listeners; build passes it to the private constructor, which inflates and fills the layout and
 * wraps it in a PopupWindow. The caller shows it with showAt and ends it with close, usually from
 * inside a listener. The click handlers keep the builder and read its listeners at click time, so
 * a listener set on the builder after build still applies.
 */
package com.quareto.sociax.t4.android.dialog;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;

/**
 * A popup dialog (layout dialog_confirm) with a title, a message or an input box, a confirm button
 * and, when it has a text, a cancel button. Confirm hands the input's text to the ConfirmListener;
 * the listeners close the dialog themselves.
 */
public class ConfirmDialog {
    /**
     * Created once in the constructor; showAt and close act on it.
     */
    private PopupWindow popupWindow;

    public interface ConfirmListener {
        void onConfirm(String value);
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Reads the builder once for the texts and visibility; only the listeners are read again
     * later.
     */
    private ConfirmDialog(final ConfirmDialogBuilder builder) {
        // Inflated without a parent, so the root's layout params are dropped and the popup's
        // WRAP_CONTENT size decides the dialog's size.
        View layout = LayoutInflater.from(builder.context).inflate(R.layout.dialog_confirm, null);
        TextView titleView = (TextView) layout.findViewById(R.id.tv_confirm_title);
        TextView messageView = (TextView) layout.findViewById(R.id.tv_confirm_message);
        final EditText input = (EditText) layout.findViewById(R.id.et_confirm_input);
        TextView positiveView = (TextView) layout.findViewById(R.id.tv_confirm_positive);
        TextView negativeView = (TextView) layout.findViewById(R.id.tv_confirm_negative);

        titleView.setText(builder.title);
        // A null title or message hides its view; an empty string keeps it shown but blank.
        titleView.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);
        messageView.setText(builder.message);
        messageView.setVisibility(builder.message == null ? View.GONE : View.VISIBLE);
        input.setVisibility(builder.inputVisible ? View.VISIBLE : View.GONE);
        input.setHint(builder.hint);
        input.setInputType(builder.inputType);
        // A null or empty positive text keeps the confirm button's text from the layout.
        if (!TextUtils.isEmpty(builder.positiveText)) {
            positiveView.setText(builder.positiveText);
        }
        negativeView.setText(builder.negativeText);
        // Without a negative text the cancel button is hidden, so cancelListener never fires.
        negativeView.setVisibility(builder.negativeText == null ? View.GONE : View.VISIBLE);

        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.confirmListener != null) {
                    // The dialog stays open after confirm; the listener calls close once it
                    // accepts the value, and it can leave the dialog up to reject one.
                    builder.confirmListener.onConfirm(input.getText().toString());
                }
            }
        });
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.cancelListener != null) {
                    builder.cancelListener.onCancel();
                }
            }
        });

        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A cancelable dialog takes the keys (for its input and back) and closes on a touch outside it.
        popupWindow.setFocusable(builder.cancelable);
        popupWindow.setOutsideTouchable(builder.cancelable);
        // Fires for every dismissal: close, an outside touch, or back on a cancelable dialog.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (builder.dismissListener != null) {
                    builder.dismissListener.onDismiss();
                }
            }
        });
    }

    public void showAt(View parent, int x, int y, int gravity) {
        // Arguments are reordered for showAtLocation: gravity places the popup within the window
        // of parent, and x and y offset it from there.
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void close() {
        // Dismissing also runs the dismiss listener.
        popupWindow.dismiss();
    }

    public static class ConfirmDialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String hint;
        private String positiveText;
        private String negativeText;
        /**
         * Plain text input unless setInputType changes it.
         */
        private int inputType = InputType.TYPE_CLASS_TEXT;
        /**
         * The input shows unless turned off, e.g. for a dialog that only asks for confirmation.
         */
        private boolean inputVisible = true;
        /**
         * Cancelable by default: focusable and closed by an outside touch.
         */
        private boolean cancelable = true;
        private ConfirmListener confirmListener;
        private CancelListener cancelListener;
        private DismissListener dismissListener;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ConfirmDialogBuilder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public ConfirmDialogBuilder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public ConfirmDialogBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public ConfirmDialogBuilder setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public ConfirmDialogBuilder setInputVisible(boolean inputVisible) {
            this.inputVisible = inputVisible;
            return this;
        }

        public ConfirmDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ConfirmDialogBuilder setConfirmListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public ConfirmDialogBuilder setCancelListener(CancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public ConfirmDialogBuilder setDismissListener(DismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public ConfirmDialog build() {
            return new ConfirmDialog(this);
        }
    }
}
