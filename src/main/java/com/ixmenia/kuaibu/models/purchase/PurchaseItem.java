/*
 * Holds one row of a purchase listing, including an optional voice clip path and its length in
 * seconds; isTime defaults to false.
 */
package com.ixmenia.kuaibu.models.purchase;

public class PurchaseItem
{
    public int    itemid;
    public String title;
    public String thumb;
    public String amount;
    public String unit;
    public int    focused_company_count;
    public int    vip;
    public String  catname;
    public String typename;
    public int    today;
    public String editdate;
    public long   edittime;
    public boolean isTime = false;
    public String voice_path;
    public int voice_seconds;
}
