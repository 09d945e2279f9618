/*
 * Response wrapper that adds a CartModel payload to the fields BaseDo holds.
 */
package com.ixmenia.kuaibu.models.cart;

import com.ixmenia.kuaibu.models.BaseDo;

public class CartDo extends BaseDo {
	public CartModel data;
}
