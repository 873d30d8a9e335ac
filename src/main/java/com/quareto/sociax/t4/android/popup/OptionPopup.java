/*
 * Wraps an ActionPopupWindow that the constructor builds once, with two items and a cancel button.
 * The item callbacks pass 0 or 1 to the listener field, so setOnOptionSelectedListener must be
 * called before the sheet is shown. showPopup places the sheet at the bottom of the anchor's
 * window and dismissPopup closes it.
 */
package com.quareto.sociax.t4.android.popup;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.quareto.tschat.widget.ActionPopupWindow;

/**
 * Bottom sheet for choosing a gender: option 0 is 男, option 1 is 女. The choice goes to the
 * listener, which closes the sheet; 取消 just closes it.
 */
public class OptionPopup {
    private ActionPopupWindow popupWindow;
    private OnOptionSelectedListener listener;

    public interface OnOptionSelectedListener {
        void onOptionSelected(int position);
    }

    public OptionPopup(Activity activity) {
        popupWindow = ActionPopupWindow.builder()
                .setActivity(activity)
                .setItem1Text("男")
                .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        listener.onOptionSelected(0);
                    }
                })
                .setItem2Text("女")
                .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                    @Override
                    public void onItemClick() {
                        listener.onOptionSelected(1);
                    }
                })
                .setBottomText("取消")
                .setBottomListener(new ActionPopupWindow.BottomListener() {
                    @Override
                    public void onItemClick() {
                        // Cancel only closes the sheet; the listener hears nothing.
                        dismissPopup();
                    }
                })
                .build();
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    public void showPopup(View anchor) {
        // Gravity.BOTTOM with zero offsets pins the sheet to the window's bottom edge; the anchor
        // only supplies the window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }
}
