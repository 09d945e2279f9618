/*
 * Holds one page of product rows together with paging info and typeid strings.
 */
package com.ixmenia.kuaibu.net.model.chanping;

import com.ixmenia.kuaibu.net.model.PageDo;

public class ChanPingDo {
    public PageDo page;
    public ChanPingItemDo[] rslist;
    public String[] typeid;
}
