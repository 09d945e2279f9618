/*
 * Order status payload with an info string, itemids and four money strings.
 */
package com.ixmenia.kuaibu.models.order;

public class OrderStatus {
	public String info;
	public int itemids;
	public String money;
	public String ordermoney;
	public String realmoney;
	public String overmoney;
}
