/*
 * Plain holder for one collected user; unlike CollectRsDo, addtime here is an int.
 */
package com.ixmenia.kuaibu.network.model.mycollect;

public class MyCollectFriend {
	public int userid;
	public int addtime;
	public String adddate;
	public String avatar;
	public int groupid;
	public String company;
	public String truename;
}
