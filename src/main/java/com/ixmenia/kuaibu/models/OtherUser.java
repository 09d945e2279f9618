/*
 * Stores another user's avatar and username in the otherUsers table, with the user id as key.
 */
package com.ixmenia.kuaibu.models;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "otherUsers")
public class OtherUser {

	/**
	 * The user id comes from the data rather than being generated, and at most one row exists per
	 * id.
	 */
	@Id
	@Unique
	@NoAutoIncrement
	@Column(column = "userId")
	public int userId;
	
	@Column(column = "avatar")
	public String avatar;
	@Column(column = "username")
	public String username;
}
