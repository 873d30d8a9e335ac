/*
 * A ContentDialog fixed to the toastDialog theme and the toast_dialog layout, showing the given
 * message.
 */
package com.quareto.tschat.widget;

import android.content.Context;

import com.quareto.tschat.R;

/**
 * 自定义提示信息的Dialog
 */
public class ToastDialog extends ContentDialog {

    public ToastDialog(Context context, String message) {
        super(context, R.style.toastDialog,R.layout.toast_dialog,message);
    }

}
