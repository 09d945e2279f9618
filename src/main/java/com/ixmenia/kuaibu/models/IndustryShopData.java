/*
 * Pairs paging details from PageDo with a list of IndustryShopItem entries.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.List;

public class IndustryShopData {

	public PageDo page;
	public List<IndustryShopItem> rslist;
}
