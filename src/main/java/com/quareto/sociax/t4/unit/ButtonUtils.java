/*
 * One static timestamp is shared by every caller, so taps on different buttons within 800 ms also
 * count as a double tap. The first tap is compared with 0 and is never fast.
 */
package com.quareto.sociax.t4.unit;

/** Guards buttons against double taps. */
public class ButtonUtils {
    private static final long DOUBLE_CLICK_MILLIS = 800;
    private static long lastClickTime;

    /** Whether this tap came within a moment of the last one; the tap is remembered either way. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < DOUBLE_CLICK_MILLIS;
        lastClickTime = now;
        return fast;
    }
}
