/*
 * Builds and shows the action sheet for one weibo, sends the chosen request to the server, and
 * passes its outcome to two protected hooks, onFavorited and onDeleted, which subclasses override
 * to send results elsewhere. Each show call rebuilds the popup for the weibo passed and stores it
 * as the selected item. Every item closes the popup before starting its request. The base hooks
 * act only on success: the favourite hook changes the shared weibo object and broadcasts it, and
 * the delete hook tells the menu listener.
 */
package com.quareto.sociax.t4.android.popup;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.video.ToastUtils;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.tschat.widget.ActionPopupWindow;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom sheet of a weibo's actions in a feed: favourite (or take out of the favourites; the new
 * state is posted as the weibo with what_type 1238) and, for the user's own weibo, delete (then
 * onMenuSelected(1), as the row is gone). A failure shows its message; each request's result
 * (status 1 done, 0 failed) goes to onFavorited or onDeleted.
 */
public class WeiboActionPopup {
    private Context context;
    private ModelWeibo selectedItem;
    private ActionPopupWindow popupWindow;
    private WeiboMenuListener menuListener;

    public interface WeiboMenuListener {
        void onMenuSelected(int type);

        void onMenuAction(int position, ModelWeibo weibo);

        void onMenuDismiss(int type);
    }

    /**
     * The context is cast to Activity when the popup is built, so it must be one. The weibo given
     * here stays the selected item only until show replaces it.
     */
    public WeiboActionPopup(Context context, ModelWeibo weibo) {
        this.context = context;
        this.selectedItem = weibo;
    }

    public void setMenuListener(WeiboMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public ModelWeibo getSelectedItem() {
        return selectedItem;
    }

    public void show(View anchor, final ModelWeibo weibo) {
        selectedItem = weibo;
        // The listeners read popupWindow only when clicked, after build has assigned it. The first
        // label follows the weibo's current favourite state. The second label is the delete text
        // only when the weibo's uid equals the logged-in user's uid.
        popupWindow = ActionPopupWindow.builder()
                .setActivity((Activity) context)
                .setItem1Text(weibo.isFavorited() ? "取消收藏" : "收藏")
                .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        popupWindow.dismiss();
                        // Asks for the opposite of the current state. The local flag changes only
                        // in the success hook, so a failed request leaves the weibo as it was.
                        Api.favoriteWeibo(weibo.getWeiboId(), !weibo.isFavorited(), new ApiCallbacks.ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                onFavorited(weibo, 1);
                            }

                            @Override
                            public void onError(Object error) {
                                ToastUtils.showToast(String.valueOf(error));
                                onFavorited(weibo, 0);
                            }
                        });
                    }
                })
                .setItem2Text(weibo.getUid() == Quareto.getCurrentUser().getUid() ? "删除" : "")
                .setItem2Listener(new ActionPopupWindow.Item2Listener() {
                    @Override
                    public void onItemClick() {
                        popupWindow.dismiss();
                        Api.deleteWeibo(weibo.getWeiboId(), new ApiCallbacks.ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                onDeleted(weibo, 1);
                            }

                            @Override
                            public void onError(Object error) {
                                ToastUtils.showToast(String.valueOf(error));
                                onDeleted(weibo, 0);
                            }
                        });
                    }
                })
                .setBottomText("取消")
                .setBottomListener(new ActionPopupWindow.BottomListener() {
                    @Override
                    public void onItemClick() {
                        popupWindow.dismiss();
                    }
                })
                .build();
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Status 0 is ignored. On 1 the favourited flag is flipped on the same object the feed holds,
     * what_type is set to 1238, and the object is posted on the default EventBus for subscribers
     * to pick up.
     */
    protected void onFavorited(ModelWeibo weibo, int status) {
        if (status == 1) {
            weibo.setFavorited(!weibo.isFavorited());
            weibo.setWhat_type(1238);
            EventBus.getDefault().post(weibo);
        }
    }

    protected void onDeleted(ModelWeibo weibo, int status) {
        // Only success reaches the listener, with type 1. menuListener is called without a check,
        // so it has to be set before a delete finishes.
        if (status == 1) menuListener.onMenuSelected(1);
    }
}
