/*
 * Groups a user's name, company and id with a list of OrderMallItem entries.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

public class OrderProductItem {

	public String truename;
	public String company;
	public int userid;
	public List<OrderMallItem> malllist;
}
