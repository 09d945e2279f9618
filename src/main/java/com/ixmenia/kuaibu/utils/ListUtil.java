package com.ixmenia.kuaibu.utils;

import java.util.List;

public class ListUtil {

    /**
     * True for a null or empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
