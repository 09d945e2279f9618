/*
 * Same shape as OrderSubmitAlipayResponse, except that info is a WeixinInfo object instead of a
 * string.
 */
package com.ixmenia.kuaibu.network.model.order;

import com.ixmenia.kuaibu.models.WeixinInfo;

import java.util.List;

public class OrderSubmitWeixin {
	public String realmoney;
	public String ordermoney;
	public String overmoney;
	public WeixinInfo info;
	public String money;
	public List<Integer> itemids;
}
