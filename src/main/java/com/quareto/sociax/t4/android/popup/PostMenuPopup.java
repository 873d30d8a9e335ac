/*
 * Builds and shows the drop-down action menu for a post and ties each item to an API call or to
 * another screen. The PopupWindow lives in a static field, so any instance can close a menu
 * another one opened, and showMenu always closes the old menu before building a new one. The like
 * item calls digg with the opposite of the post's current state and, on success, asks the host
 * activity to reload. The other two items open the comment box or the likers list for the post's
 * id.
 */
package com.quareto.sociax.t4.android.popup;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.QuaretoAbscractActivity;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.android.weiba.ActivityCommentInput;
import com.quareto.sociax.t4.android.weiba.ActivityPostCommon;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

/**
 * The menu of a forum post under the button that opens it: like (or take the like back), comment,
 * who liked it. One menu is open at a time, whichever popup opened it; a like reloads the screen.
 */
public class PostMenuPopup {
    /**
     * Static and shared by all instances; null when no menu is open.
     */
    private static PopupWindow openMenu;
    private final Context context;
    private final ModelWeibo post;

    public PostMenuPopup(Context context, ModelWeibo post) {
        this.context = context;
        this.post = post;
    }

    public boolean isMenuShowing() {
        return openMenu != null && openMenu.isShowing();
    }

    public void showMenu(View anchor) {
        // Keeps one menu at a time, even when two buttons are tapped in quick succession.
        dismissMenu();
        View menu = LayoutInflater.from(context).inflate(R.layout.popup_post_menu, null);
        TextView digg = (TextView) menu.findViewById(R.id.tv_menu_digg);
        // The label is fixed from the post's state at the time the menu is built.
        digg.setText(post.isDigg() ? "取消赞" : "赞");
        digg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item closes the menu before it acts.
                dismissMenu();
                // E.g. isDigg true sends false, which takes the like back; the post object is not
                // updated here, and the reload brings the new state.
                new Api.WeibaApi().digg(post.getWeiboId(), !post.isDigg(), new ApiCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // On success the server's data is shown as a toast, and the context, which
                        // must be a QuaretoAbscractActivity, reloads.
                        ToastUtils.showToast(String.valueOf(data));
                        ((QuaretoAbscractActivity) context).onRefresh();
                    }

                    @Override
                    public void onError(Object error) {
                        ToastUtils.showToast(String.valueOf(error));
                    }
                });
            }
        });
        menu.findViewById(R.id.tv_menu_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
                Intent intent = new Intent(context, ActivityCommentInput.class);
                intent.putExtra("type", "post_comment");
                intent.putExtra("id", post.getWeiboId());
                context.startActivity(intent);
            }
        });
        menu.findViewById(R.id.tv_menu_digg_users).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissMenu();
                context.startActivity(new Intent(context, ActivityPostCommon.class).putExtra("post_id", post.getWeiboId()));
            }
        });
        // Focusable, with outside touches on, so a tap outside the menu or the back key closes it.
        openMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        openMenu.setOutsideTouchable(true);
        openMenu.showAsDropDown(anchor);
    }

    public void dismissMenu() {
        if (openMenu != null) {
            openMenu.dismiss();
            // Cleared so that isMenuShowing and a second dismiss see no menu.
            openMenu = null;
        }
    }
}
