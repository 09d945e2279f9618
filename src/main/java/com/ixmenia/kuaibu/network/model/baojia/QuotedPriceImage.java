/*
 * One attached image, with large, middle and thumb URL strings and a pid.
 */
package com.ixmenia.kuaibu.network.model.baojia;

public class QuotedPriceImage {

    public String large;

    public String pid;

    /**
     * 图片URL
     */
    public String thumb;


    public String middle;
}
