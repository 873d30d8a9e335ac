/*
 * Reads every achievement task with user uid's progress from the Homie getUserTasks action,
 * returning the data array once Api.ok accepts the reply.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** The achievement tasks. */
public class HomieTaskApi {

    /**
     * Every task with how far user uid got in it: a JSONArray of {task_id, name, desc, icon,
     * progress_rate ("likes/needed"), feed_count (his posts for it; 0: not joined)}.
     */
    public void getUserTasks(final int uid, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // progress_rate arrives as a string, so a caller that needs numbers must split it
                // at the slash.
                return Api.ok(Api.get("Homie", "getUserTasks", "uid", uid)).getJSONArray("data");
            }
        }, callback);
    }
}
