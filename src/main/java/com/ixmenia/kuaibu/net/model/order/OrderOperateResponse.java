/*
 * Reply to an order operation: money amounts as text, an info message and a single item id.
 */
package com.ixmenia.kuaibu.net.model.order;

public class OrderOperateResponse {
	public String money;
	public String overmoney;
	public String realmoney;
	public String ordermoney;
	public String info;
	public Integer itemids;
}
