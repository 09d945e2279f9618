/*
 * One popular news entry: title, thumbnail, item id, edit time as text and as a long, and hit
 * count.
 */
package com.ixmenia.kuaibu.net.model.shouye;

/**
 * 热门资讯
 */
public class SellDo {
	public String title;
	public String thumb;
	public String itemid;
	public String editdate;
	public long edittime;
	public int hits;
}
