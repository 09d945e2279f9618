/*
 * One entry of a price list as parsed from the server, with addtime held as a number next to the
 * adddate text.
 */
package com.ixmenia.kuaibu.network.model.baojia;

public class BaoJiaItemDo {
    public int new_;
    public int amount;
    public long addtime;
    public String title;
    public String thumb;
    public int itemid;
    public String price;
    public String typename;
    public String adddate;
}
