/*
 * Describes one product line in an order, with its price, quantity, SKU, unit and type, plus the
 * express delivery options offered for it.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

public class OrderMallItem {

	public String price;
	public String thumb;
	public int itemid;
	public String title;
	public int skuid;
	/**
	 * Price and number are strings, so any arithmetic on them needs parsing first.
	 */
	public String number;
	public String skuname;
	public String unit;
    public List<OrderMallExpressItem> express;

	public int typeid; //(商品类型: 0普通 ,1快速发布)
    public class OrderMallExpressItem{
        public String start;//(起送金额),
        public String name;//(配送方式),
        public int id;//(快递id),
        public String step; //递增金额
    }
}
