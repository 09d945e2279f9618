/*
 * Plain holder for a submit reply: money amounts as strings, an info string and a list of item
 * ids.
 */
package com.ixmenia.kuaibu.network.model.order;

import java.util.List;

public class OrderSubmitAlipayResponse {
	public String realmoney;
	public String ordermoney;
	public String overmoney;
	public String info;
	public String money;
	public List<Integer> itemids;
}
