package com.ixmenia.kuaibu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * The day of the given time as "yyyy-MM-dd", the form of the editdate the lists group by.
     */
    public static String getDateForStamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
