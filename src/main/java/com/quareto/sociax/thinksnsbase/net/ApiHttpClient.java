/*
 * Wraps one shared AsyncHttpClient for asynchronous GETs and POSTs to the API, building each URL
 * from a {mod, act} pair and signing it at call time.
 */
package com.quareto.sociax.thinksnsbase.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.net.RequestSigner;

/**
 * Asynchronous calls of the API named by {mod, act}, signed with the logged-in user's tokens like
 * Api's; the handler hears the answer on the thread that made the call.
 */
public class ApiHttpClient {
    private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

    public static void get(String[] api, RequestParams params, AsyncHttpResponseHandler handler) {
        CLIENT.get(url(api), params, handler);
    }

    public static void post(String[] api, RequestParams params, AsyncHttpResponseHandler handler) {
        CLIENT.post(url(api), params, handler);
    }

    private static String url(String[] api) {
        // Only api[0] and api[1] are read; signing happens per call, so tokens changed in
        // ApiCallbacks take effect on the next request.
        return new RequestSigner().sign(Api.createUriBuilder(api[0], api[1])).toString();
    }
}
