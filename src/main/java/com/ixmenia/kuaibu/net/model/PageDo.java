/*
 * Holds paging state as a current page id and a page total.
 */
package com.ixmenia.kuaibu.net.model;

public class PageDo {
    public int pageid;
    public int pagetotal;
}
