/*
 * Adds the session tokens held in ApiCallbacks to a URI being built. With no oauthToken, as after
 * setCurrentUser(null), the builder comes back unchanged.
 */
package com.quareto.sociax.net;

import android.net.Uri;

import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

/** Signs a request with the logged-in user's oauth_token and oauth_token_secret. */
public class RequestSigner {

    public Uri.Builder sign(Uri.Builder builder) {
        if (ApiCallbacks.oauthToken != null) {
            builder.appendQueryParameter("oauth_token", ApiCallbacks.oauthToken);
            builder.appendQueryParameter("oauth_token_secret", ApiCallbacks.oauthTokenSecret);
        }
        return builder;
    }
}
