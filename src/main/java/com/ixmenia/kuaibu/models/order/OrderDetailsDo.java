/*
 * Response wrapper that adds one OrderDetail as data to the fields BaseDo holds.
 */
package com.ixmenia.kuaibu.models.order;

import com.ixmenia.kuaibu.models.BaseDo;

public class OrderDetailsDo extends BaseDo {
	public OrderDetail data;

}
