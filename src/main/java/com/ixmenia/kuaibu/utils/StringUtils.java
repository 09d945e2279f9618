package com.ixmenia.kuaibu.utils;

import java.math.BigDecimal;

public class StringUtils {

    /**
     * True for null, "" and a string of only whitespace.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * True when s is a decimal number such as "12", "0.5" or "-3.25".
     */
    public static boolean isBigDecimal(String s) {
        if (s == null) {
            return false;
        }
        try {
            new BigDecimal(s.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
