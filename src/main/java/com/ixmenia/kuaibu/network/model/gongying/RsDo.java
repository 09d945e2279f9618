/*
 * One supply row in a list response, with picture, category, title, view count and vip level.
 */
package com.ixmenia.kuaibu.network.model.gongying;

public class RsDo {
    /**
     * 图片地址
     */
    public String thumb;
    public String editdate;
    public String typename;
    /**
     * 所属分类
     */
    public String catname;
    public long edittime;
    /**
     * 发布id
     */
    public int itemid;
    /**
     * 标题
     */
    public String title;
    /**
     * 查看次数
     */
    public long hits;

    /**
     * V 级别
     */
    public int vip;


    /**
     * Returns itemid as decimal text, so 1205 gives "1205".
     */
    public String getItemid() {
        return String.valueOf(itemid);
    }

    /**
     * Starts as false for every parsed row.
     */
    public boolean isTime = false;


}
