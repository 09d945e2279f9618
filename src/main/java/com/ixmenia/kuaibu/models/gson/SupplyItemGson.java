/*
 * Nested shape for a supply list response: a result code, then data holding the item list, a list
 * of vip strings and paging numbers. The nested classes are static, so each can be created without
 * an enclosing instance. Within an item, vip is an int while the list-level vip is a list of
 * strings.
 */
package com.ixmenia.kuaibu.models.gson;

import java.util.List;

public class SupplyItemGson {
	public int result;
	public DataContent data;

	public static class DataContent {
		public List<SupplyItem> rslist;
		public List<String> vip;
		public PageContent page;
	}

	public static class PageContent {
		public int pageid, pagetotal;
	}

	public static class SupplyItem {
		public int itemid;
		public String title;
		public String edittime;
		public String editdate;
		public String thumb;
		public String catname;
		public String typename;
		public int vip;
		public int hits;
		public String price;

	}
}
