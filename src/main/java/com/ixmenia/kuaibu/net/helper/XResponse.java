/*
 * Holds a reply's numeric result, an error text and an untyped data payload.
 */
package com.ixmenia.kuaibu.net.helper;

public class XResponse {

    public int result;
    public String error;
    public Object data;

}
