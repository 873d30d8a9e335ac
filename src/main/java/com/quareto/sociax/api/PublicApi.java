/*
 * Reads two public values from the Public endpoints: the terms of use synchronously, and the app
 * version through Api.async and a callback.
 */
package com.quareto.sociax.api;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;
import com.quareto.sociax.thinksnsbase.exception.ApiException;

import java.util.concurrent.Callable;

/** What the server tells anyone: the terms of use and the current app version. */
public class PublicApi {

    /** The terms of use as HTML. */
    public String getUseRule() throws ApiException {
        // Unlike getVersion this blocks the caller and reports failure as ApiException; optString
        // gives an empty string when data is missing.
        return Api.ok(Api.get("Public", "getUseRule")).optString("data");
    }

    /** The current app version: a JSONObject with version_code and version_name. */
    public void getVersion(ApiCallbacks.ResultCallback callback) {
        Api.async(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Api.ok(Api.get("Public", "getVersion")).getJSONObject("data");
            }
        }, callback);
    }
}
