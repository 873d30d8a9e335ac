/*
 * Starts a new activity from the given one, copying the extras into the intent when any are given.
 */
package com.quareto.sociax.thinksnsbase.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** Opens screens from a screen, handing them their extras. */
public class ActivityStack {

    public static void startActivity(Activity activity, Class<?> target) {
        startActivity(activity, target, null);
    }

    public static void startActivity(Activity activity, Class<?> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        // A null Bundle means no extras; the two-argument form passes null.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
