/*
 * Plain holder for one collected item; addtime is a long, while adddate and price are kept as
 * strings.
 */
package com.ixmenia.kuaibu.network.model.mycollect;

public class CollectRsDo {
	
	public int itemid;
	public int vip;
	public String title;
	public String thumb;
	public long addtime;
	public String adddate;
	public String price;
	public String catname;
	public String typename;
}
