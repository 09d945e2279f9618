/*
 * One page of addresses: the address list plus its paging data.
 */
package com.ixmenia.kuaibu.models.address;

import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.ArrayList;

public class AddressResponse {
	public ArrayList<Address> rslist;
	public PageDo page;
}
