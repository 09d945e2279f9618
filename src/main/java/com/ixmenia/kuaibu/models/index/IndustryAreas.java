/*
 * Record for one industry area entry, with image fields and an orders value.
 */
package com.ixmenia.kuaibu.models.index;

public class IndustryAreas {
	public int id;
	public String name;
	public String areas;
	public String thumb;
	public int orders;
	public String image;
	public String create_at;

}
