/*
 * Holds one purchase listing row, including its amount, unit, title, category, edit time, VIP and
 * today values, optional voice note fields and a followed-company count.
 */
package com.ixmenia.kuaibu.models;

public class CaiGouRsDo {

    public String  amount;
    public String  unit;
    public String  thumb;
    public String  typename;
    public String  title;
    public String  editdate;
    public String  catname;
    public int     vip;
    /**
     * Starts false on each new instance unless the populating code sets it.
     */
    public boolean isTime = false;
    public long    edittime;
    public int     today;
    public int     itemid;
    public int voice_seconds;
    public String voice_path;

    public int focused_company_count;

}
