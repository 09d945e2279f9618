/*
 * Maps one quote message to the quoteMessages table, with the item id as key and columns for date,
 * time, amount, image and title.
 */
package com.ixmenia.kuaibu.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "quoteMessages")
public class QuoteMessages {

	/**
	 * The item id is supplied by the message and not auto-incremented, so each quoted item has at
	 * most one row; unlike BuyMessages, no read flag is stored.
	 */
	@Column(column = "itemid")
	@Id
	@Unique
	@NoAutoIncrement
	public int itemid;
	@Column(column = "adddate")
	public String adddate;
	@Column(column = "addtime")
	public String addtime;
	@Column(column = "amount")
	public String amount;
	@Column(column = "thumb")
	public String thumb;
	@Column(column = "title")
	public String title;
}
