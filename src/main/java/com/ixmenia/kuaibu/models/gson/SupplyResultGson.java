/*
 * Response shape holding a result and, under data, an itemid and a moduleid.
 */
package com.ixmenia.kuaibu.models.gson;

public class SupplyResultGson {
	public int result;
	public DataContent data;

	public static class DataContent {
		public int itemid;
		public int moduleid;
	}
}
