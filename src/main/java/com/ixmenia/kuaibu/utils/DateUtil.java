/*
 * Formats a timestamp for message lists by comparing its calendar year and day of year with the
 * current time, in the default time zone and locale.
 */
package com.ixmenia.kuaibu.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Short time for message lists: "HH:mm" for a time today, otherwise the date "yyyy-MM-dd".
     */
    public static String getTimeToDayByCurrentTime(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        Calendar now = Calendar.getInstance();
        // Both fields must match, since the day of year alone would count the same day in another
        // year as today.
        boolean today = time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        String pattern = today ? "HH:mm" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
