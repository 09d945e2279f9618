/*
 * One collected friend: company, names, avatar, user and group ids, and the add time as text and
 * as an int.
 */
package com.ixmenia.kuaibu.net.model.mycollect;

public class MyCollectFriend {

	public String company;

	public String adddate;

	public int addtime;

	public String truename;

	public String avatar;

	public int userid;

	public int groupid;
}
