/*
 * Holds a page id and page total, the same shape as PageDo.
 */
package com.ixmenia.kuaibu.net.model.gongying;

public class Page {
    public int pageid;
    public int pagetotal;
}
