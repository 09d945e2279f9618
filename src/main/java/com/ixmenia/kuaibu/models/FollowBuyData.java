/*
 * Pairs paging details from PageDo with a list of CaiGouRsDo rows.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.List;

public class FollowBuyData {

    public PageDo           page;
    public List<CaiGouRsDo> rslist;
}
