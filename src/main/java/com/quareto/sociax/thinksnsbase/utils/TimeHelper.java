/*
 * Formats Unix times for display, either relative to now or as fixed date patterns in the China
 * locale.
 */
package com.quareto.sociax.thinksnsbase.utils;

import com.quareto.sociax.thinksnsbase.exception.TimeIsOutFriendly;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Times as the app shows them. */
public class TimeHelper {

    /**
     * A time (seconds since 1970) told relative to now: 刚刚, N分钟前, N小时前, then the date and
     * time ("MM-dd HH:mm" this year, "yyyy-MM-dd HH:mm" before). A time later than now can't be
     * told so and throws TimeIsOutFriendly.
     */
    public static String friendlyTime(long seconds) throws TimeIsOutFriendly {
        // Seconds elapsed; e.g. 150 gives "2分钟前" (150/60 = 2) and 7200 gives "2小时前" (7200/3600 =
        // 2).
        long ago = System.currentTimeMillis() / 1000 - seconds;
        if (ago < 0) {
            throw new TimeIsOutFriendly("time is later than now: " + seconds);
        }
        if (ago < 60) {
            return "刚刚";
        }
        if (ago < 3600) {
            return ago / 60 + "分钟前";
        }
        if (ago < 86400) {
            return ago / 3600 + "小时前";
        }
        // From one day on, the year is shown only when it differs from the current year.
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        return format(thisYear ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm", seconds * 1000);
    }

    /** The same for a time given as text (seconds since 1970). */
    public static String friendlyTime(String seconds) throws TimeIsOutFriendly {
        // Long.parseLong throws NumberFormatException for text that is not a whole number.
        return friendlyTime(Long.parseLong(seconds));
    }

    /** The date of a time in seconds with points: "2024.05.03". */
    public static String getStandardTimeWithDatePoint(long seconds) {
        // Takes seconds, multiplied by 1000 here, while getStandardTimeUntilChineseMinites takes
        // milliseconds.
        return format("yyyy.MM.dd", seconds * 1000);
    }

    /** A time in milliseconds to the minute in Chinese: "2024年05月03日 14:30". */
    public static String getStandardTimeUntilChineseMinites(long millis) {
        return format("yyyy年MM月dd日 HH:mm", millis);
    }

    private static String format(String pattern, long millis) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; the device's default
        // time zone applies.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
