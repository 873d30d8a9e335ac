/*
 * Fetches one user's posts through the Homie getUserDayNotes action and returns the data array
 * once Api.ok accepts the reply.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** A user's notes: his posts, day by day. */
public class HomieDayApi {

    /**
     * count notes of user uid (by name when uid is 0), the newest first, older than the note maxId
     * (0: from the newest): a JSONArray of posts (HomieDayBean's keys).
     */
    public void getUserDayNotes(final int uid, final String uname, final int count, final int maxId,
                                ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // uid and uname are both always sent, and the server decides which one picks the
                // user; maxId is sent as max_id to page toward older notes.
                return Api.ok(Api.get("Homie", "getUserDayNotes", "uid", uid, "uname", uname, "count", count,
                        "max_id", maxId)).getJSONArray("data");
            }
        }, callback);
    }
}
