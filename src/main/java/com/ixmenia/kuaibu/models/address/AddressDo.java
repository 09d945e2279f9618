/*
 * Response wrapper that adds an AddressResponse payload to the fields BaseDo holds.
 */
package com.ixmenia.kuaibu.models.address;

import com.ixmenia.kuaibu.models.BaseDo;

public class AddressDo extends BaseDo {
	public AddressResponse data;
}
