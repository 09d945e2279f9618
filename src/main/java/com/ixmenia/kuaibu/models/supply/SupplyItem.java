/*
 * Holds the summary fields of one supply listing row; itemid, hits and vip are ints.
 */
package com.ixmenia.kuaibu.models.supply;

public class SupplyItem {

    public int    vip;
    public String price;
    public String title;
    public String typename;
    public String thumb;
    public String catname;
    public String editdate;
    public String edittime;
    public int itemid;
    public int hits;

}
