/*
 * Order page holding a list of orders and an inner, non-static Page for paging.
 */
package com.ixmenia.kuaibu.models.order;

import java.util.ArrayList;

public class OrderListDao {
	public class Page {
		public int pageid, pagetotal;
	}

	public ArrayList<Orderlist> rslist;
	public Page page;
}
