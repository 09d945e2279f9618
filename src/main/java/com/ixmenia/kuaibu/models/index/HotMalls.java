/*
 * Record for one hot mall entry; catid is a String, while id and orderid are ints.
 */
package com.ixmenia.kuaibu.models.index;

public class HotMalls {

	public int id;

	public String catid;

	public String name;

	public String title;

	public String thumb;

	public int orderid;

	public String image;

	public String create_at;
}
