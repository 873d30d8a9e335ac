/*
 * Fetches the followed users through the Follow getFollowingList action, grouped by letter as the
 * reply carries them.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** The people the user follows. */
public class HomieFollowApi {

    /** Everyone the user follows whose name or remark holds keyword ("" for all): the reply text, {status, msg, data: {letter: [user...]}}. */
    public void getFollowingList(final String keyword, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                String reply = Api.get("Follow", "getFollowingList", "keyword", keyword);
                // Only rejects a failed reply; the unchanged text goes to the callback for the
                // caller to parse.
                Api.ok(reply);
                return reply;
            }
        }, callback);
    }
}
