/*
 * One order in the order list, with most values held as Strings and its goods in an array of the
 * inner Good class. Good is non-static, so creating one needs an Orderlist instance.
 */
package com.ixmenia.kuaibu.models.order;

public class Orderlist {
	public class Good {
		public String sku_id;
		public String id, order_id, sku_name, created_at, thumb, name;
		public int mallid, number, amount;
		public String price;
	}

	public String title, number, addtime, sellid, sellname, sellcom, money,
			dstatus;
	public String amount, fee, orderid, seller, fee_name, price, thumb;
	public String[] naction;
	public int itemid, status;
	public Good[] items;
}
