/*
 * Full detail of one order, including buyer and seller fields, money fields, shipping fields and
 * its item list. Times appear in two forms: long fields such as addtime and paytime, and string
 * fields such as adddate and paydate. The class is Serializable, so any field added later must
 * also be serializable; the items list works because OrderItems is Serializable.
 */
package com.ixmenia.kuaibu.models.order;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail implements Serializable{
	public String orderid;
	public String sellname;
	public String sellcom;
	public String sellmob;
	public String buyer_address;
	public String buyer_name;
	public String buyer_mobile;
	public String buyer_reason;
	public String refund_reason;
	public String dstatus;
	public int sellid;
	public int mallid;
	public double fee;
	public String trade_no;
	public double money;
	public long addtime;
	public long updatetime;
	public long paytime;
	public long receivetime;
	public long sendtime;
	public String send_type;
	public String send_no;
	public String send_url;
	public int send_days;
	public String fee_name;
	/**
	 * nactions is a list of Strings here, while Orderlist keeps the same kind of data as a String
	 * array named naction.
	 */
	public ArrayList<String>nactions;
	public String note;
	public String thumb;
	public double amount;
	public int number;
	public double price;
	public int status;
	public int itemid;
	public String title;
	public String send_time;
	public String adddate,senddate,paydate,updatedate,receivedate;
	
	public ArrayList<OrderItems> items;

}
