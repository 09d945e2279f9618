/*
 * Shop list response: paging, a list of DianPuItemDo entries and a vip string array.
 */
package com.ixmenia.kuaibu.network.model.dianpu;

import com.ixmenia.kuaibu.models.DianPuItemDo;
import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.List;

public class DianPuDo {
    public PageDo page;
    public List<DianPuItemDo> rslist;
    public String[] vip;

}
