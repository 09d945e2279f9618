/*
 * Holds the paging, vip and type fields that list responses extend.
 */
package com.ixmenia.kuaibu.net.model.gongying;

import com.ixmenia.kuaibu.net.model.PageDo;

public class BaseDo {
    public PageDo page;
    public String[] vip;
    public String[] type;
}
