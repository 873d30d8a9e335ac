/*
 * Uses the system resources' density and adds 0.5 before truncating to round: 15 dp at 1.5 gives
 * 23.
 */
package com.quareto.sociax.t4.unit;

import android.content.res.Resources;

/** Sizes on the device's screen, where no Context is at hand. */
public class UiUtils {

    public static int dip2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
