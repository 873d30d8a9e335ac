/* Stand-in for the okhttputils library's StringCallback, written for this project. */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

/**
 * What a caller hands to a request that answers with text: onResponse gets the reply body, and
 * onError the failed call and its cause. id is the request's id.
 */
public abstract class StringCallback {
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
