/*
 * Holds the app's slide transition, which must be applied right after startActivity to replace the
 * default one.
 */
package com.quareto.sociax.thinksnsbase.utils;

import android.app.Activity;

import com.homieztech.www.R;

/** Screen transitions. */
public class Anim {

    /** The screen just started slides in from the right while the current one slides out to the left. */
    public static void in(Activity activity) {
        activity.overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
    }
}
