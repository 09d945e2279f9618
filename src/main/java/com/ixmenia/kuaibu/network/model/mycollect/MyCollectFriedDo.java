/*
 * Adds a MyCollectFriend list to the inherited page, vip and type fields.
 */
package com.ixmenia.kuaibu.network.model.mycollect;

public class MyCollectFriedDo extends MyCollectBaseDo{
	public MyCollectFriend[] rslist;
}
