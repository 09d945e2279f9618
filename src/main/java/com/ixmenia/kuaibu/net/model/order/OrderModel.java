/*
 * One order record as the server sends it, with buyer, seller, payment, delivery and refund
 * details. Several times appear both as a long and as a text date, such as addtime with adddate
 * and paytime with paydate.
 */
package com.ixmenia.kuaibu.net.model.order;

import java.io.Serializable;
import java.util.List;

/**
 *订单记录
 */
public class OrderModel implements Serializable{
	public String adddate;
	public String refund_reason;//退货原因
	public String sellcom;
	public String buyer_mobile;
	public String sellname;
	public long paytime;
	public double price;
	public long updatetime;
	public long orderid;
	public String note;
	public String send_type;
	public List<naction> nactions;
	public String dstatus;
	public String paydate;
	public double amount;
	public String sellmob;
	public long sendtime;
	public String send_url;
	public int send_days;
	public long receivetime;
	public String send_no;
	public String fee_name;
	public String send_time;
	public String buyer_name;
	public double money;
	public String receivedate;
	public double fee;
	public int number;
	public String updatedate;
	public String buyer_address;
	public long addtime;
	public String thumb;
	public int sellid;
	public String senddate;
	public String buyer_reason;
	public int itemid;
	public String trade_no;
	public int status;
	public String title;
	/**
	 * Empty element type for nactions; it must stay Serializable, because serializing an
	 * OrderModel whose list held a non-serializable element would throw NotSerializableException.
	 */
	public static class naction implements Serializable{
		
	}
}
