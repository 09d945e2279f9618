/*
 * Common fields of list responses: the paging block plus type and vip string arrays, to which
 * subclasses add their own rslist.
 */
package com.ixmenia.kuaibu.network.model.gongying;

import com.ixmenia.kuaibu.network.model.PageDo;

public class BaseDo {

    public PageDo page;
    public String[] type;
    public String[] vip;

}
