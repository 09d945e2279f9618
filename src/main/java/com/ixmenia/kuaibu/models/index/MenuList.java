/*
 * One menu entry holding title, thumbnail and link URL strings.
 */
package com.ixmenia.kuaibu.models.index;

public class MenuList {
	public String title;
	public String thumb;
	public String linkurl;

}
