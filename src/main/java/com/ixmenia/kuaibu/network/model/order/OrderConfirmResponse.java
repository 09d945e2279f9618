/*
 * Plain holder for the confirm reply: a list of OrderProductItem entries plus the add_ name,
 * mobile, address and itemid fields.
 */
package com.ixmenia.kuaibu.network.model.order;

import com.ixmenia.kuaibu.models.OrderProductItem;

import java.util.List;

public class OrderConfirmResponse {
	public List<OrderProductItem> rslist;
	
	public String add_truename;
	public String add_mobile;
	public String add_address;
	public int add_itemid;
}
