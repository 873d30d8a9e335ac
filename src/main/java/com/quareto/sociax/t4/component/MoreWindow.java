/*
 * Full-screen popup with two choices, picture post and video post. A choice closes the popup, then
 * passes the tapped view to the listener, which tells the choices apart by its id. A tap anywhere
 * else on the layout only closes it.
 */
package com.quareto.sociax.t4.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.homieztech.www.R;

/**
 * The full-screen "publish" menu (layout popup_more_window): a picture post or a video post. A
 * choice closes the menu and goes to the IMoreWindowListener; a tap elsewhere just closes it.
 */
public class MoreWindow {
    private PopupWindow popupWindow;
    private IMoreWindowListener listener;

    public interface IMoreWindowListener {
        void onItemClick(View view);
    }

    public MoreWindow(Activity activity) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_more_window, null);
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is shown.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable lets the popup close on a touch outside it and on back;
        // transparent keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the listener runs, so whatever the listener opens
                // appears with the menu gone. With no listener set, a choice only closes the menu.
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        };
        layout.findViewById(R.id.tv_create_weibo_pic).setOnClickListener(itemClick);
        layout.findViewById(R.id.tv_create_weibo_video).setOnClickListener(itemClick);
        // The layout fills the screen, so this catches taps on the empty area around the items.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void showMoreWindow(View anchor) {
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void setOnItemClick(IMoreWindowListener listener) {
        this.listener = listener;
    }
}
