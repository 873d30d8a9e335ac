/*
 * Reads tag groups: getTags asks the Public action for every tag offered, and loadTags asks the
 * User action for the logged-in user's choices.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** Tags. */
public class TagApi {

    /** Every tag group the server offers (id, title, child tags {id, title}) as a JSONArray. */
    public void getTags(ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Both methods return the data array itself once Api.ok accepts the reply, so the
                // callback gets parsed JSON, not text.
                return Api.ok(Api.get("Public", "getTags")).getJSONArray("data");
            }
        }, callback);
    }

    /** The tags the user logged in chose: the groups (兴趣, 目标), each with its tags {id, title}, as a JSONArray. */
    public void loadTags(ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Api.ok(Api.get("User", "getTags")).getJSONArray("data");
            }
        }, callback);
    }
}
