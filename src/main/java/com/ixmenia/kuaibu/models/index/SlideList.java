/*
 * One slide entry holding title, thumbnail and link URL strings.
 */
package com.ixmenia.kuaibu.models.index;

public class SlideList {
	public String title;
	public String thumb;
	public String linkurl;
}
