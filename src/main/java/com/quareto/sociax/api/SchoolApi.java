/*
 * Fetches the schools of a city through the Public getSchoolsByCity action.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** Schools. */
public class SchoolApi {

    /** The schools of a city (by its name) and the education levels: the reply text {data: {school, education}}. */
    public void getSchoolsByCity(final String city, ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                String reply = Api.get("Public", "getSchoolsByCity", "city", city);
                // Only rejects a failed reply; the text goes on whole, with both the school and
                // education lists for the caller to split.
                Api.ok(reply);
                return reply;
            }
        }, callback);
    }
}
