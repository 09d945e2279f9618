/*
 * Has the same fields as OrderStatus, except that info is a WeixinInfo object instead of a String.
 */
package com.ixmenia.kuaibu.models.order;

import com.ixmenia.kuaibu.models.WeixinInfo;

public class OrderStatusWeixin {
	public int itemids;
	public String money;
	public String ordermoney;
	public String realmoney;
	public String overmoney;
	public WeixinInfo info;
}
