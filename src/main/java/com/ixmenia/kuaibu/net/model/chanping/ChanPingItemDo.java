/*
 * Holds one product row: id, edit date and time, category, type, title, price and thumbnail.
 */
package com.ixmenia.kuaibu.net.model.chanping;

public class ChanPingItemDo {
    public String itemid;
    public String editdate;
    public long edittime;
    public String catname;
    public String typename;
    public String title;
    public String price;
    public String thumb;
}
