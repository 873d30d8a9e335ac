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

/**
 * Bottom sheet of a weibo's actions on a user's page: favourite (or take out of the favourites)
 * and, for the user's own weibo, delete. The request's result goes to the OnMenuResultListener
 * (status 1 done, 0 failed; a failure also shows its message).
 */
public class WeiboMorePopup {
    private Context context;
    private ActionPopupWindow popupWindow;
    private OnMenuResultListener listener;

    public interface OnMenuResultListener {
        void onFollowUserStatus(int status);

        void onWeiboDeleted(int status, ModelWeibo weibo);

        void toggleFavorite(int status);
    }

    public WeiboMorePopup(Context context, ModelWeibo weibo) {
        this.context = context;
    }

    public void setOnMenuResultListener(OnMenuResultListener listener) {
        this.listener = listener;
    }

    public void show(View anchor, final ModelWeibo weibo) {
        popupWindow = ActionPopupWindow.builder()
                .setActivity((Activity) context)
                .setItem1Text(weibo.isFavorited() ? "取消收藏" : "收藏")
                .setItem1Listener(new ActionPopupWindow.Item1Listener() {
                    @Override
                    public void onItemClick() {
                        popupWindow.dismiss();
                        Api.favoriteWeibo(weibo.getWeiboId(), !weibo.isFavorited(), new ApiCallbacks.ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                listener.toggleFavorite(1);
                            }

                            @Override
                            public void onError(Object error) {
                                ToastUtils.showToast(String.valueOf(error));
                                listener.toggleFavorite(0);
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
                                listener.onWeiboDeleted(1, weibo);
                            }

                            @Override
                            public void onError(Object error) {
                                ToastUtils.showToast(String.valueOf(error));
                                listener.onWeiboDeleted(0, weibo);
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
}
