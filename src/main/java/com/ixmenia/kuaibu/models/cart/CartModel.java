/*
 * One page of cart groups: the group list and its paging data.
 */
package com.ixmenia.kuaibu.models.cart;

import com.ixmenia.kuaibu.models.PageModel;

import java.util.List;

public class CartModel {
	public List<CartCompany> rslist;
	public PageModel page;
}
