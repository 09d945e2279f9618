/*
 * Paging block holding the current page and the total number of pages, with the same fields as
 * PageDo.
 */
package com.ixmenia.kuaibu.network.model.gongying;

public class Page {
    /**
     * 当前页
     */
    public int pageid;
    /**
     * 总页数
     */
    public int pagetotal;


}
