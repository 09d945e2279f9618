/*
 * Response wrapper that adds an OrderListDao payload to the fields BaseDo holds.
 */
package com.ixmenia.kuaibu.models.order;

import com.ixmenia.kuaibu.models.BaseDo;

public class OrderListDo extends BaseDo{
	public OrderListDao data;

}
