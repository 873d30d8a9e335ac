/*
 * Fetches the place list as one signed GET and returns it through Api.async.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/** Places. */
public class AreaApi {

    /**
     * Every province, city and district as one JSONArray of {area_id, title, pid}: each province
     * (pid 0) followed by its cities, each city by its districts.
     */
    public void getAreas(ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // ok sends a refusal to onError; otherwise the callback receives the data array.
                return Api.ok(Api.get("Public", "getAreas")).getJSONArray("data");
            }
        }, callback);
    }
}
