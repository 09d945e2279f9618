package com.ixmenia.kuaibu.managers;

/**
 * Server script names, appended to an ".../app/" endpoint.
 */
public class AppConfig {

    /**
     * Supply list.
     */
    public static final String yhd_get_gongying = "getSellList.php";

    /**
     * Mall product list.
     */
    public static final String yhd_get_mall = "getMallList.php";
}
