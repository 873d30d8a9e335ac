/*
 * Formats epoch seconds with a new formatter on each call, in the device's time zone.
 */
package com.quareto.tschat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the chat library shows them. */
public class TimeUtils {

    /** A time in seconds since 1970 as "yyyy-MM-dd HH:mm". */
    public static String formatTime(long seconds) {
        // Multiplying by 1000 gives the milliseconds that Date expects.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
