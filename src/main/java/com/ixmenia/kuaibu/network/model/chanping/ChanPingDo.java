/*
 * Product list response: the paging block, the typeid strings and the array of product items.
 */
package com.ixmenia.kuaibu.network.model.chanping;

import com.ixmenia.kuaibu.network.model.PageDo;

public class ChanPingDo {
    public PageDo page;
    public String[] typeid;
    public ChanPingItemDo[] rslist;
}
