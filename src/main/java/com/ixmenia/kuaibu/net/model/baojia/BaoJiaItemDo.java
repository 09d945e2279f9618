/*
 * Holds one price list row: dates, type, title, thumbnail, amount, item id, the new_ value and
 * price.
 */
package com.ixmenia.kuaibu.net.model.baojia;

public class BaoJiaItemDo {
    public String adddate;
    public long addtime;
    public String typename;
    public String title;
    public String thumb;
    public int amount;
    public int itemid;
    public int new_;
    public String price;
}
