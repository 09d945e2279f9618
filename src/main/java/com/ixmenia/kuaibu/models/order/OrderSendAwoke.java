/*
 * Row of the orderSendAwoke table mapped through xUtils annotations. It is keyed by the unique
 * itemid and stores the time the shipping prompt was tapped.
 */
package com.ixmenia.kuaibu.models.order;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

@Table(name = "orderSendAwoke")
public class OrderSendAwoke {

	/**
	 * 订单id
	 */
	@Column(column = "itemid")
	@Id
	@Unique
	public String itemid;

	/**
	 * 点击提示物流信息的时间
	 */
	@Column(column = "awoke_time")
	public long awoke_time;

}
