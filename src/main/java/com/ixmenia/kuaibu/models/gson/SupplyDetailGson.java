package com.ixmenia.kuaibu.models.gson;

import java.util.List;

/**
 * Gson models of a supply or purchase post's detail, read back into the edit screens.
 */
public class SupplyDetailGson {

    /**
     * The post itself (the data of getSellDetail.php / getBuyDetail.php).
     */
    public static class DataContent {
        public String title;
        public String catid;
        public String catname;
        /**
         * Supply only: 现货, 预定 or 促销.
         */
        public String typename;
        /**
         * Supply price.
         */
        public String price;
        /**
         * Purchase quantity.
         */
        public String amount;
        /**
         * Supply cycle in days.
         */
        public String today;
        public String menfu;
        public String introduce;
        public int is_hide_info;
        public int is_provide_jianyang;
        /**
         * Purchase voice note: server path ("" for none) and length.
         */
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
