/*
 * Full-screen popup with three choices (camera, photo and cancel) whose labels come from the
 * caller. The constructor inflates the layout, starts a fade-in on the whole content and a
 * slide-in on the inner panel, and shows the popup immediately. It then wires each row to a
 * callback on the public listener.
 */
package com.quareto.tschat.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quareto.tschat.R;
import com.quareto.tschat.listener.OnPopupWindowClickListener;

public class PhotoPopupWindow extends PopupWindow {

    private TextView cameraText, photoText, cancelText;
    private Context context;

    private int defaultIndex = 1;
    public OnPopupWindowClickListener listener;

    public void setListener(OnPopupWindowClickListener listener) {
        this.listener = listener;
    }

    /**
     * Constructing this shows the popup at once at the bottom of parent's window, so parent must
     * already be attached. The listener is read on each click, so setListener can be called
     * afterwards.
     */
    public PhotoPopupWindow(Activity activity, View parent, String cameraStr, String photoStr, String cancelStr) {
        context = activity;
        View contentView = View.inflate(activity, R.layout.ts_chat_pupupwindow_common, null);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(activity,
                R.anim.fade_ins);
        // The fade covers the whole full-screen content, while the slide animation below moves
        // only the ll_popup panel.
        contentView.startAnimation(fadeInAnimation);

        LinearLayout popupLayout = (LinearLayout) contentView.findViewById(R.id.ll_popup);

        /**
         * 设置动画
         */
        Animation animation = AnimationUtils.loadAnimation(activity,
                R.anim.push_bottom_in_2);
        popupLayout.startAnimation(animation);
        // 160 out of 255 leaves the panel background about 63% opaque; the call changes the
        // drawable the layout gave the panel.
        popupLayout.getBackground().setAlpha(160);
        // Both dimensions fill the screen, so the popup covers it entirely and the layout places
        // the panel.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        // Focusable, so the popup receives the back key and closes on it.
        setFocusable(true);
        setOutsideTouchable(true);
        setContentView(contentView);
        /**
         * 设置显示的位置
         */
        this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // update() reapplies the current focus and touch settings to the window that is now
        // showing.
        this.update();
        /**
         * 设置监听事件
         */
        cameraText = (TextView) contentView.findViewById(R.id.item_popupwindows_camera);
        photoText = (TextView) contentView.findViewById(R.id.item_popupwindows_Photo);
        cancelText = (TextView) contentView.findViewById(R.id.item_popupwindows_cancel);
        cameraText.setText(cameraStr);
        photoText.setText(photoStr);
        cancelText.setText(cancelStr);
        // The camera row calls cameraButtonClick, the photo row firstButtonClick and the cancel row
        // secondButtonClick. Each dismisses after its callback, even with no listener.
        cameraText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.cameraButtonClick();
                dismiss();
            }
        });
        photoText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.firstButtonClick();
                dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null)
                    listener.secondButtonClick();
                dismiss();
            }
        });
    }
}
