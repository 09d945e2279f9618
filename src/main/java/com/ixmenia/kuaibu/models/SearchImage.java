/*
 * Holds a list of ImgItem results and a nested Page with its page id and total.
 */
package com.ixmenia.kuaibu.models;

import com.ixmenia.kuaibu.network.model.uploadimg.ImgItem;

import java.util.List;

public class SearchImage {

	public List<ImgItem> rslist;

	public Page page;

	public class Page {

		public int pagetotal;
		public int pageid;
	}
}
