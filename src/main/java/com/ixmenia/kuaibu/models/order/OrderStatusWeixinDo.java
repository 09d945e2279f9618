/*
 * Response wrapper that adds an OrderStatusWeixin payload to the fields BaseDo holds.
 */
package com.ixmenia.kuaibu.models.order;

import com.ixmenia.kuaibu.models.BaseDo;

public class OrderStatusWeixinDo extends BaseDo {
	public OrderStatusWeixin data;
}
