package com.zaldetra.arsys.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatting of times for the connection pool logs.
 */
public class ProcessUtil {

    private ProcessUtil() {
    }

    /** A duration in milliseconds as "[n days ]hh:mm:ss.mmm". */
    public static String getElapsedTimeToFormatedString(long millis) {
        String sign = millis < 0 ? "-" : "";
        millis = Math.abs(millis);
        long days = millis / 86400000L;
        String time = String.format("%02d:%02d:%02d.%03d", (millis / 3600000L) % 24, (millis / 60000L) % 60,
                (millis / 1000L) % 60, millis % 1000L);
        return sign + (days > 0 ? days + " days " : "") + time;
    }

    /** A point in time (milliseconds since 1970) as local date and time. */
    public static String getFormatedTimeUsed(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(timeMillis));
    }
}
