package com.ixmenia.kuaibu.network.helper;

/**
 * Base response.
 */
public class XResponse  {
    /**
     * data is an untyped Object, so reading a specific body needs a cast or conversion.
     */
    public int result;

    public Object data;
    public String error;//error message

}
