/*
 * Base dialog that shows one text message: the constructor applies the theme, removes the title
 * bar, allows cancelling by a touch outside, inflates the given layout and writes msg into its
 * dialog_content TextView, which setContent can later replace.
 */
package com.quareto.tschat.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quareto.tschat.R;

/**
 * 自定义内容的dialog
 */
public abstract class ContentDialog extends Dialog {

    private View rootView;// 根View
    protected TextView contentText;

    public void setContent(String content) {
        contentText.setText(content);
    }

    public ContentDialog(Context context, int theme, int layoutResId, String msg) {
        super(context, theme);
        // initWindow must run before initView, because requestWindowFeature has to be called
        // before setContentView.
        initWindow();
        initView(context, layoutResId, msg);
    }

    // 初始化Window层
    private void initWindow() {
        // 该Activity界面无标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);
    }

    private void initView(Context context, int layoutResId, String msg) {
        rootView = View.inflate(context, layoutResId, null);
        this.setContentView(rootView);
        // Each layout passed in needs a TextView with id dialog_content; without one, setText
        // throws a NullPointerException.
        contentText = (TextView) rootView.findViewById(R.id.dialog_content);
        contentText.setText(msg);
    }

}
