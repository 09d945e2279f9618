/*
 * One collected supplier: item id, company name and avatar, all held as text.
 */
package com.ixmenia.kuaibu.net.model.shangcheng;

/**
 * 收藏供应商Do
 */
public class ShopDo {

	public String itemid;
	public String company;
	public String avatar;
	
}
