/*
 * Contract between the weibo rows of a list and their host: the on...Weibo methods carry row
 * actions by position or by model, and the ...Status methods report each request's outcome as an
 * int status, with an error message for comments.
 */
package com.quareto.sociax.t4.android.interfaces;

import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;

/**
 * Actions on the weibo rows of a list and the results of the requests they start (a status of 1
 * means success).
 */
public interface WeiboListViewClickListener {
    void onDigWeibo(int position);

    void onCommentWeibo(ModelWeibo weibo, ModelComment comment);

    void onWeiboMoreClick(int position);

    void onRefresh();

    void onFollowWeibo(ModelWeibo weibo);

    void onFollowWeiboStatus(int status);

    void onDigWeiboStatus(int status);

    void onCommentWeiboStatus(int status, String error);

    void onDeleteWeiboStatus(int status);

    void onCollectWeiboStatus(int status);

    void onDeleteCommentStatus(int status);
}
