/*
 * Deletes and posts comments on a weibo, doing each request on a new background thread. On success
 * it edits the given ModelWeibo in place (its comment list and comment count), sets what_type to
 * 1236, and posts it on the default EventBus. Results go to the WeiboListViewClickListener, whose
 * callbacks therefore run on that worker thread and not on the main thread. When a reply is
 * posted, the text sent to the server and the text shown in the list can differ.
 */
package com.quareto.sociax.t4.homie.comment;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.homieztech.www.R;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.android.Quareto;
import com.quareto.sociax.t4.android.interfaces.WeiboListViewClickListener;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.t4.model.ModelWeibo;
import com.quareto.sociax.t4.util.LogUtils;
import com.quareto.sociax.thinksnsbase.exception.ApiException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager class for comment actions.
 * Currently contains methods for deleting a comment and adding a comment into the comment list of Model Weibo.
 */
public class CommentManager {


    private WeiboListViewClickListener listener;
    private Context context;

    public CommentManager(Context context, WeiboListViewClickListener listener){
        this.listener = listener;
        this.context = context;
    }

    public void deleteComment(final ModelWeibo weibo, final ModelComment comment) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONObject obj = new JSONObject((String) new Api.CommentApi().deleteComment(comment.getComment_id()));
                    // Success requires a "status" field equal to 1; the listener hears 1 before
                    // the comment is removed and the count decremented.
                    if (obj.has("status") && obj.getInt("status") == 1) {
                        listener.onDeleteCommentStatus(obj.getInt("status"));
                        // remove(Object) drops the first list entry equal to comment and leaves
                        // the list unchanged if none matches.
                        weibo.getCommentList().remove(comment);
                        weibo.setCommentCount(weibo.getCommentCount() - 1);
                        weibo.setWhat_type(1236);
                        EventBus.getDefault().post(weibo);
                    } else if (obj.has("msg")) {
                        listener.onDeleteCommentStatus(obj.getInt("status"));
                    }
                } catch (ApiException e) {
                    // Network or API failure is reported as -2.
                    listener.onDeleteCommentStatus(-2);
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void commentWeibo(final ModelWeibo weibo, final String content, final ModelComment replyComment) {

        // This check runs on the calling thread, so the toast is shown there and no request is
        // sent.
        if (weibo.getCommentList() == null) {
            Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String serverText = "";
                    String shownText = "";
                    ModelComment comment = new ModelComment();
                    comment.setUname(Quareto.getCurrentUser().getUserName());
                    comment.setUid(Quareto.getCurrentUser().getUid() + "");

                    // For a reply, the server text uses the fixed prefix plus the author's uname
                    // and a full-width colon. The shown text prefers the author's remark and uses
                    // ": ". For example, with uname u1, remark r1 and content hi, the server gets
                    // "@u1：hi" and the list shows "@r1: hi", each after the prefix.
                    if (replyComment != null) {
                        comment.setReplyCommentId(replyComment.getComment_id());
                        serverText = "回复@" + replyComment.getUname() + "：" + content;
                        comment.setTo_uid(Integer.parseInt(replyComment.getUid()));
                        shownText = "回复@" + (TextUtils.isEmpty(replyComment.getRemark()) ? replyComment.getUname() : replyComment.getRemark()) + ": " + content;
                    } else {
                        serverText = content;
                        shownText = serverText;
                    }
                    // The content first holds the server text and is switched to the display text
                    // only after a successful post.
                    comment.setContent(serverText);
                    // 0 is sent as the reply id when this is a top-level comment.
                    int replyCommentId = 0;
                    if (replyComment != null) {
                        replyCommentId = replyComment.getComment_id();
                    }
                    Object obj = new Api.WeiboApi().commentWeibo(serverText, weibo.getWeiboId(), replyCommentId);
                    JSONObject object = new JSONObject(obj.toString());
                    int status = object.getInt("status");
                    LogUtils.logD("评论" + obj.toString());
                    if (status == 1) {
                        comment.setComment_id(object.getInt("cid"));
                        comment.setContent(shownText);
                        // Inserting at index 0 puts the new comment first in the list, and the
                        // count is increased by one to match.
                        weibo.getCommentList().add(0, comment);
                        weibo.setCommentCount(weibo.getCommentCount() + 1);
                        weibo.setWhat_type(1236);
                        EventBus.getDefault().post(weibo);
                    }
                    // This is called for every parsed response, success or not; optString yields
                    // "" when there is no "msg".
                    listener.onCommentWeiboStatus(status, object.optString("msg"));
                } catch (ApiException e) {
                    // API failures report -1 with the network-error string, while JSON errors only
                    // print and skip the callback.
                    listener.onCommentWeiboStatus(-1, context.getResources().getString(R.string.net_work_error2));
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
