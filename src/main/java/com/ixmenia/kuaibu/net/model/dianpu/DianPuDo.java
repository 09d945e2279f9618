/*
 * Holds a page of shop entries together with paging info and vip strings.
 */
package com.ixmenia.kuaibu.net.model.dianpu;

import com.ixmenia.kuaibu.net.model.PageDo;

public class DianPuDo {
    public PageDo page;
    public String[] vip;
    public DianPuItemDo[] rslist;
}
