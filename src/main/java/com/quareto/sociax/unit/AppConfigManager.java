/*
 * Caches the server's app config in a static field and in private shared preferences. getAppConfig
 * returns at once whatever is known, loading the stored copy the first time, and per process
 * starts one background request whose answer replaces both copies for later calls.
 */
package com.quareto.sociax.unit;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.quareto.sociax.api.Api;
import com.quareto.sociax.modle.AppConfigModel;
import com.quareto.sociax.thinksnsbase.callback.ApiCallbacks;

import java.util.concurrent.Callable;

/**
 * The app config the server sends (Public/getAppConfig: the word limits of comments). It is kept
 * on the device, so the last one known serves at once; the first call in each run asks the server
 * for the current one, which serves from then on.
 */
public class AppConfigManager {
    private static final String PREFS = "app_config";
    private static AppConfigModel config;
    /**
     * Set before the request goes out so later calls don't ask again while it is pending.
     */
    private static boolean requested;

    /** The app config known so far, or null before the server's first answer. */
    public static AppConfigModel getAppConfig(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (config == null && prefs.contains("config")) {
            // Parsed only while the field is empty, so the stored copy is read at most once per
            // process.
            config = new Gson().fromJson(prefs.getString("config", null), AppConfigModel.class);
        }
        if (!requested) {
            requested = true;
            Api.async(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Only the "data" object is kept, as JSON text, so the stored and parsed forms
                    // match.
                    return Api.ok(Api.get("Public", "getAppConfig")).getJSONObject("data").toString();
                }
            }, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // Stored before parsing so the next process starts from this answer.
                    prefs.edit().putString("config", (String) result).apply();
                    config = new Gson().fromJson((String) result, AppConfigModel.class);
                }

                @Override
                public void onError(Object error) {
                    // Asked again on the next call.
                    requested = false;
                }
            });
        }
        // May still be the stored copy or null; the server's answer reaches only later calls.
        return config;
    }

    /** A word limit of the config as a number; 0 (no limit) when it is empty or not a number. */
    public static int getWordLimitCount(String limit) {
        if (TextUtils.isEmpty(limit)) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed: " 120 " gives 120, "12a" gives 0.
            return Integer.parseInt(limit.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
