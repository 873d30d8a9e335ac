/*
 * Reuses the parent's sheet and requests, but overrides both result hooks so that every outcome,
 * success or failure, goes to an OnMenuResultListener instead of the parent's EventBus post or
 * menu listener.
 */
package com.quareto.sociax.t4.android.popup;

import android.content.Context;

import com.quareto.sociax.t4.model.ModelWeibo;

/**
 * Bottom sheet of a weibo's actions on a user's page: those of WeiboActionPopup (favourite or take
 * out of the favourites, delete one's own), with the request's result going to the
 * OnMenuResultListener (status 1 done, 0 failed; a failure also shows its message).
 */
public class WeiboMorePopup extends WeiboActionPopup {
    private OnMenuResultListener listener;

    public interface OnMenuResultListener {
        void onFollowUserStatus(int status);

        void onWeiboDeleted(int status, ModelWeibo weibo);

        void onFavoriteToggled(int status);
    }

    public WeiboMorePopup(Context context, ModelWeibo weibo) {
        super(context, weibo);
    }

    public void setOnMenuResultListener(OnMenuResultListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the parent, this never flips the weibo's favourited flag; the listener gets only the
     * status. setOnMenuResultListener must be called before any action finishes.
     */
    @Override
    protected void onFavorited(ModelWeibo weibo, int status) {
        listener.onFavoriteToggled(status);
    }

    @Override
    protected void onDeleted(ModelWeibo weibo, int status) {
        listener.onWeiboDeleted(status, weibo);
    }
}
