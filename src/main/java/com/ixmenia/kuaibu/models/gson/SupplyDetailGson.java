package com.ixmenia.kuaibu.models.gson;

import java.util.List;

/**
 * Gson models of a supply or purchase post's detail, read back into the edit screens.
 */
public class SupplyDetailGson {

	/**
	 * The post itself (the data of getSellDetail.php / getBuyDetail.php). Supply only: typename (现货, 预定 or 促销),
	 * price and today (cycle in days). Purchase only: amount and the voice note (voice_path, "" for none).
	 */
	public static class DataContent {
		public String title;
		public String catid;
		public String catname;
		public String typename;
		public String price;
		public String amount;
		public String today;
		public String menfu;
		public String introduce;
		public int is_hide_info;
		public int is_provide_jianyang;
		public String voice_path;
		public int voice_seconds;
		public List<Pics> album;
	}

	/**
	 * One album picture: its id and two sizes.
	 */
	public static class Pics {
		public String pid;
		public String large;
		public String thumb;
	}
}
