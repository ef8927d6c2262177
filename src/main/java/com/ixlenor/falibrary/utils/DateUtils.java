/*
 * Static helpers turn epoch milliseconds into formatted text, a same-day test, and whole-day or
 * whole-hour counts that are rounded up with a floor of one.
 */
package com.ixlenor.falibrary.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * @param formatStr ie:'yyyy-MM-dd HH:mm:ss'
     */
    public static String format(long time, String formatStr){
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(new Date(time));
    }

    public static boolean isToday(long milliseconds) {
        Date date = new Date(milliseconds);
        // Both instants are shifted by 480 minutes before integer division into day numbers;
        // difference < 1 holds for the same shifted day or any later one.
        long today =  new Date().getTime() + 480*60*1000;
        long current = milliseconds + 480*60*1000;
        long difference = today/(1000*60*60*24) - current/(1000*60*60*24);
        return difference < 1;
    }

    public static long getDays(long milliseconds) {
        // Example: 90,000,000 ms is about 1.04 days, which rounds up to 2; zero or negative input
        // gives 1.
        long days = Math.round(Math.ceil(milliseconds / (1000 * 60 * 60 * 24.0d)));
        if (days <= 0) {
            days = 1;
        }
        return days;
    }

    public static long getHours(long milliseconds) {
        long hours = Math.round(Math.ceil(milliseconds / (1000 * 60 * 60.0d)));
        if (hours <= 0) {
            hours = 1;
        }
        return hours;
    }


}
