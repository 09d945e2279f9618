/*
 * Maps one buy message to the buyMessages table through xUtils column annotations, with the item
 * id as key.
 */
package com.ixmenia.kuaibu.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name="buyMessages")
public class BuyMessages {

	/**
	 * The item id is the primary key and is not auto-incremented, so each row takes its id from
	 * the message itself and at most one row exists per id.
	 */
	@Column(column="itemid")
	@Id
	@Unique
	@NoAutoIncrement
	public int itemid;
	@Column(column="adddate")
	public String adddate;
	@Column(column="addtime")
	public String addtime;
	@Column(column="thumb")
	public String thumb;
	@Column(column="title")
	public String title;
	/**
	 * Per-message read flag; unlike SystemMessages, no column default is declared here.
	 */
	@Column(column="isRead")
	public boolean isRead;
}
