/*
 * Pairs paging details from PageDo with a list of DianPuItemDo entries.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.List;

public class Boutique {

    public PageDo page;
    public List<DianPuItemDo> rslist;

}
