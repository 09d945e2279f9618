/*
 * Display entry with a title, thumbnail, link and an is_show string flag.
 */
package com.ixmenia.kuaibu.models.index;

public class Coliseum {
	public String title;
	public String thumb;
	public String linkurl;
	public String is_show;
}
