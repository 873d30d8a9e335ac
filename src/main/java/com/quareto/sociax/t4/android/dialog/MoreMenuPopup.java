/*
 * Builds a dropdown menu of five text items for one event. The interest label comes from the
 * event's star flag, and the four owner items show only when the current user's uid matches the
 * event's. Every item shares one click handler: it closes the menu, looks up the listener for the
 * tapped item's id and calls it with the tapped view. Listeners are read at click time, so they
 * can be set after construction, and an item without one just closes the menu. setAttention can be
 * called again after a toggle to relabel the item.
 */
package com.quareto.sociax.t4.android.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.model.ModelEventDetail;

/**
 * The "more" menu of an event's page (layout popup_more_menu), dropped below the title's button:
 * interest on or off for everyone, and edit, the review of the sign-ups, remove and delete for the
 * event's creator. A choice
 * closes the menu and goes to its listener.
 */
public class MoreMenuPopup {
    private PopupWindow popupWindow;
    private TextView attentionView;
    private View.OnClickListener attentionListener, editListener, checkListener, removeListener, deleteListener;

    public MoreMenuPopup(Activity activity, ModelEventDetail eventDetail) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.popup_more_menu, null);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        attentionView = (TextView) layout.findViewById(R.id.tv_menu_attention);
        // The label follows the star value at build time only; callers relabel through
        // setAttention after the state changes.
        setAttention(eventDetail.getStar());
        // Uids are compared as text, as the event page does.
        boolean mine = ("" + Quareto.getCurrentUser().getUid()).equals(eventDetail.getUid());
        // GONE rather than INVISIBLE, so hidden items take no space and the menu shrinks to the
        // attention item for other users.
        int ownerItemsVisibility = mine ? View.VISIBLE : View.GONE;
        layout.findViewById(R.id.tv_menu_edit).setVisibility(ownerItemsVisibility);
        layout.findViewById(R.id.tv_menu_check).setVisibility(ownerItemsVisibility);
        layout.findViewById(R.id.tv_menu_remove).setVisibility(ownerItemsVisibility);
        layout.findViewById(R.id.tv_menu_delete).setVisibility(ownerItemsVisibility);

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs means the menu is already closed if the
                // listener opens a dialog or leaves the page.
                popupWindow.dismiss();
                // Any id other than the first four falls through to deleteListener; only the five
                // items use this handler, so that case is the delete item.
                View.OnClickListener listener = v.getId() == R.id.tv_menu_attention ? attentionListener
                        : v.getId() == R.id.tv_menu_edit ? editListener
                        : v.getId() == R.id.tv_menu_check ? checkListener
                        : v.getId() == R.id.tv_menu_remove ? removeListener : deleteListener;
                // An item whose listener was never set does nothing beyond closing the menu.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        attentionView.setOnClickListener(itemClick);
        layout.findViewById(R.id.tv_menu_edit).setOnClickListener(itemClick);
        layout.findViewById(R.id.tv_menu_check).setOnClickListener(itemClick);
        layout.findViewById(R.id.tv_menu_remove).setOnClickListener(itemClick);
        layout.findViewById(R.id.tv_menu_delete).setOnClickListener(itemClick);
    }

    public void setAttention(boolean attention) {
        // The first text is shown while the event is starred, the second while it is not.
        attentionView.setText(attention ? "取消感兴趣" : "感兴趣");
    }

    public void setAttentionListener(View.OnClickListener listener) {
        attentionListener = listener;
    }

    public void setEditListener(View.OnClickListener listener) {
        editListener = listener;
    }

    public void setCheckListener(View.OnClickListener listener) {
        checkListener = listener;
    }

    public void setRemoveListener(View.OnClickListener listener) {
        removeListener = listener;
    }

    public void setDeleteListener(View.OnClickListener listener) {
        deleteListener = listener;
    }

    public void show(View anchor) {
        // Shows the menu below the anchor, aligned to its left edge.
        popupWindow.showAsDropDown(anchor);
    }
}
