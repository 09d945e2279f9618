/*
 * Order-confirm reply: the delivery address fields (address, item id, mobile, recipient name) and
 * the list of ordered product items.
 */
package com.ixmenia.kuaibu.net.model.order;

import com.ixmenia.kuaibu.bean.OrderProductItem;

import java.util.List;

public class OrderConfirmResponse {
	// 收货地址
	public String add_address;
	public int add_itemid;
	public String add_mobile;
	public String add_truename;
	public List<OrderProductItem> rslist;
}
