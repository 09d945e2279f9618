/*
 * One product in a list response, where itemid is text and edittime is a number.
 */
package com.ixmenia.kuaibu.network.model.chanping;

public class ChanPingItemDo {
    public String itemid;
    public String title;
    public String editdate;
    public long edittime;
    public String thumb;
    public String catname;
    public String typename;
    public String price;
}
