/*
 * Holds one constant: the base web address string for the app.
 */
package com.ixmenia.kuaibu.ddactivity;

public class Config {
    public static final String HOST="http://www.shop-host.example/app/";
}
