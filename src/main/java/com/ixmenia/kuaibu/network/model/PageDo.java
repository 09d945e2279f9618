/*
 * Holds a list response's paging state: the current page and the total number of pages.
 */
package com.ixmenia.kuaibu.network.model;

public class PageDo {
    /**
     * 当前页
     */
    public int pageid;
    /**
     * 总页数
     */
    public int pagetotal;


}
