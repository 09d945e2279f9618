/*
 * Holds a page id and a total page count as plain ints.
 */
package com.ixmenia.kuaibu.models;

public class PageModel {

	public int pageid;
	public int pagetotal;
}
