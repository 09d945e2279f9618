/*
 * Reply to an order submit: money amounts as text, an info message and a list of item ids.
 */
package com.ixmenia.kuaibu.net.model.order;

import java.util.List;

public class OrderSubmitResponse {
	public String money;
	public String overmoney;
	public String realmoney;
	public String ordermoney;
	public String info;
	public List<Integer> itemids;
}
