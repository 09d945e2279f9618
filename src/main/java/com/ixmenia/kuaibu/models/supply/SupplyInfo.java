/*
 * Carries the full detail of one supply listing. Flags such as is_hide_info, is_provide_jianyang
 * and is_provide_jiyang are stored as ints, not booleans. Pictures come in two lists, album and
 * pic, both of the nested Pics type.
 */
package com.ixmenia.kuaibu.models.supply;

import java.util.List;

public class SupplyInfo
{
        public int cover_id;
        public String introduce;
        public String smstpl;
        public String unit;
        public String menfu;
        public int    is_hide_info;
        public int    is_provide_jianyang;
        public int    is_provide_jiyang;
         public int    itemid;
        public String title;
        public String typeid;
        public String catname;
        public String amount;
        public String price;
        public int    favorite;
        public int   hits;
        public String   edittime;
        public String editdate;
        public String voice_path;
        public int voice_seconds;

        public List<Pics> album;
    public int    userid;
    public String content;
    public String addtime;
    public String adddate;
    public String truename;
    public String mobile;
    public String today;
    public int    vip;
    public String catid;
    public String typename;
    public List<Pics> pic;
    /**
     * One picture, with its pid and three sizes; the class is static, so it can be created without
     * a SupplyInfo instance.
     */
    public static class Pics{
         public String pid;
         public String large;
         public String middle;
         public String thumb;
    }
}
