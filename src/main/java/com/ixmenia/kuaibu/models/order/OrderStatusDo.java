/*
 * Response wrapper that adds an OrderStatus payload to the fields BaseDo holds.
 */
package com.ixmenia.kuaibu.models.order;

import com.ixmenia.kuaibu.models.BaseDo;

public class OrderStatusDo extends BaseDo {

	public OrderStatus data;
	
}
