/*
 * Converts between event time text and numbers: getTime parses text into milliseconds, and
 * getTimeSpan formats two counts of seconds into one range string.
 */
package com.quareto.sociax.component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Event times. */
public class TimeUtils {

    /** A time written in the given pattern, in milliseconds since 1970; 0 when it can't be read. */
    public static long getTime(String time, String pattern) {
        try {
            // Locale.CHINA fixes the parsing rules, but the time zone is the device's default, so
            // the same text can give different values on different devices.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The span from a start to an end time (seconds since 1970): "2024-05-03 14:00 ~ 18:00" when
     * both fall on one day, "2024-05-03 14:00 ~ 2024-05-04 18:00" otherwise.
     */
    public static String getTimeSpan(long start, long end) {
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(start * 1000);
        Calendar to = Calendar.getInstance();
        to.setTimeInMillis(end * 1000);
        // Year and day of year, both in the device's zone, decide whether the end repeats the
        // date: 14:00 to 18:00 on one day prints the short form, 23:00 to 01:00 on the next day
        // the long one.
        boolean sameDay = from.get(Calendar.YEAR) == to.get(Calendar.YEAR)
                && from.get(Calendar.DAY_OF_YEAR) == to.get(Calendar.DAY_OF_YEAR);
        return format("yyyy-MM-dd HH:mm", start) + " ~ " + format(sameDay ? "HH:mm" : "yyyy-MM-dd HH:mm", end);
    }

    private static String format(String pattern, long seconds) {
        // seconds is multiplied by 1000 because Date takes milliseconds.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(seconds * 1000));
    }
}
