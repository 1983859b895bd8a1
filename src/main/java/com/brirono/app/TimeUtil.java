package com.brirono.app;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps for signed requests and display of server times.
 */
public class TimeUtil {

    /**
     * The current time in whole seconds, as the "ts" request field and the signature use it.
     */
    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * The current local time as yyyyMMddHHmmssSSS, usable as a file name.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }

    /**
     * A server timestamp (seconds, or milliseconds when it has 13 or more digits) for display:
     * "刚刚" under a minute, "N分钟前" under an hour, "HH:mm" earlier the same local day,
     * "昨天 HH:mm" on the day before, "MM-dd" earlier that year, else "yyyy-MM-dd". Text that is
     * not a number is returned as it is; null gives "".
     */
    public static String formatTime(String ts) {
        if (ts == null) {
            return "";
        }
        long value;
        try {
            value = Long.parseLong(ts.trim());
        } catch (NumberFormatException e) {
            return ts;
        }
        long millis = value >= 1000000000000L ? value : value * 1000L;
        return formatTime(millis, System.currentTimeMillis());
    }

    static String formatTime(long millis, long nowMillis) {
        long diff = nowMillis - millis;
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        long today = startOfDay(nowMillis);
        Date date = new Date(millis);
        if (millis >= today && startOfDay(millis) == today) {
            return new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(today);
        yesterday.add(Calendar.DATE, -1);
        if (millis >= yesterday.getTimeInMillis() && millis < today) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.US).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Local midnight starting the day that holds millis.
     */
    static long startOfDay(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
