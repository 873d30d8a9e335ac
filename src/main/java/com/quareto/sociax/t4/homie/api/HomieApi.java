/*
 * Each call packs its blocking request into a Callable and hands it, with the caller's callback,
 * to Api.async, so the method itself returns at once. The Callable passes the raw response through
 * Api.ok and pulls out only the part the caller needs.
 */
package com.quareto.sociax.t4.homie.api;

import com.quareto.sociax.api.Api;
import com.quareto.sociax.t4.model.ModelComment;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** The calls of the app's own (homie) screens. */
public class HomieApi {

    /** The home screen's banners (type and area 0: all of them): the data {"banner": [{title, image, type, data}]} as a JSONObject. */
    public void getBanners(final int type, final int areaId, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Parameters go as name-value pairs. getJSONObject throws if data is missing or
                // not an object, and that exception leaves call().
                return Api.ok(Api.get("Homie", "getBanners", "type", type, "area_id", areaId)).getJSONObject("data");
            }
        }, callback);
    }

    /**
     * Sends a comment on a post (type "post_weibo": comment.getFeed_id()) or an event ("post_event":
     * comment.getEid()), a reply to comment.getReplyCommentId() when not 0: the server's message.
     */
    public void postComment(final ModelComment comment, final String type, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Any type other than "post_event", null included, takes the Weibo branch.
                // to_comment_id is sent on both branches and is 0 for a plain comment.
                String response = "post_event".equals(type)
                        ? Api.post("Event", "addComment", "eid", comment.getEid(), "content", comment.getContent(),
                        "to_comment_id", comment.getReplyCommentId())
                        : Api.post("Weibo", "comment", "feed_id", comment.getFeed_id(), "content", comment.getContent(),
                        "to_comment_id", comment.getReplyCommentId());
                // optString gives an empty string when msg is missing instead of throwing.
                return Api.ok(response).optString("msg");
            }
        }, callback);
    }
}
