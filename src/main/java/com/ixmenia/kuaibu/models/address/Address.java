/*
 * Plain public fields holding one address record and its area data.
 */
package com.ixmenia.kuaibu.models.address;

public class Address {
	public int itemid, areaid, ismain;
	public String mobile, address, truename, area, addtime, adddate;
}
