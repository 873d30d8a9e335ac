/*
 * Wraps ToastDialog around a message given at construction; setTitle swaps the shown text through
 * setContent while the dialog stays open.
 */
package com.quareto.sociax.t4.component;

import android.content.Context;

import com.quareto.tschat.widget.ToastDialog;

/**
 * The small waiting dialog shown while a request runs; its text can change while it is open.
 */
public class SmallDialog extends ToastDialog {

    public SmallDialog(Context context, String message) {
        super(context, message);
    }

    public void setTitle(String title) {
        setContent(title);
    }
}
