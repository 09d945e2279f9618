/*
 * Collection result whose rslist array holds friend entries, beside the shared page, vip and type
 * fields.
 */
package com.ixmenia.kuaibu.net.model.mycollect;

public class MyCollectFriedDo extends MyCollectBaseDo{
	public MyCollectFriend rslist[];
}
