/*
 * One hot-selling product on the home page: item id, title, thumbnail and price as text.
 */
package com.ixmenia.kuaibu.net.model.shouye;

/**
 * 热销商品
 */
public class MallDo {
	public String itemid;
	public String title;
	public String thumb;
	public String price;
}
