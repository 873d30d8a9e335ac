/*
 * Stores the tourist flag as a school id in private shared preferences.
 */
package com.quareto.sociax.thinksnsbase.utils;

import android.content.Context;

/**
 * Settings kept on the device. A tourist (someone looking around without an account) is kept as
 * the id of the school they chose; 0 means the user is no tourist.
 */
public class PrefUtils {
    private static final String PREFS = "homie_prefs";
    private static final String TOURIST_SCHOOL = "tourist_school_id";

    public static void saveTourist(Context context, int schoolId) {
        // apply writes in the background; saving 0 ends tourist mode, since isTourist treats 0 as
        // no tourist.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(TOURIST_SCHOOL, schoolId).apply();
    }

    public static boolean isTourist(Context context) {
        // An unset key reads as 0, so a fresh install is not a tourist.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(TOURIST_SCHOOL, 0) != 0;
    }
}
