/*
 * Pairs paging details from PageDo with a list of FriendItem entries.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.List;

public class FriendData {

	public PageDo page;
	public List<FriendItem> rslist;
}
