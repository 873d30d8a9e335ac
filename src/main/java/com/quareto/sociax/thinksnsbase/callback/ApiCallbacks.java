/*
 * Process-wide static settings and the two callback shapes for API results; any code may change
 * the fields, and the next request reads them.
 */
package com.quareto.sociax.thinksnsbase.callback;

/**
 * Where the API calls go (host and appPath, a setting: Quareto reads R.string.api_host at start) and
 * the logged-in user's OAuth tokens that RequestSigner adds to every request, with the two callback
 * forms the screens pass to the API. Callbacks are delivered on the main thread.
 */
public class ApiCallbacks {
    /**
     * Replaced at start-up; this default serves only before that.
     */
    public static String host = "http://localhost:8080";
    public static String appPath = "";
    public static String oauthToken;
    public static String oauthTokenSecret;

    public interface ResultCallback {
        void onSuccess(Object data);

        void onError(Object error);
    }

    /**
     * Same as ResultCallback except that failure arrives as onFailure.
     */
    public interface ResultListener {
        void onSuccess(Object data);

        void onFailure(Object error);
    }
}
