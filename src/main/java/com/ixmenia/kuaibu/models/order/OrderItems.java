/*
 * One line within an order. It is Serializable because OrderDetail, which is Serializable, keeps a
 * list of these; price is a String.
 */
package com.ixmenia.kuaibu.models.order;

import java.io.Serializable;

public class OrderItems implements Serializable {
		 public int id;
		 public int order_id;
		 public int mallid;
		 public int sku_id;
		 public int number;
		 public int amount;
		 public String price;
		 public String created_at;
		 public String thumb;
		 public String name;
		 public String sku_name;
}
