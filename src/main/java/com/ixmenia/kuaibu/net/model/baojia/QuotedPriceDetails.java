/*
 * Holds one quoted price's detail row: timestamps, price, the quoting user's mobile, name, avatar
 * and company, and type name.
 */
package com.ixmenia.kuaibu.net.model.baojia;

public class QuotedPriceDetails {

    public String addtime;
    public String adddate;
    public String price;
    public int userid;
    public String mobile;
    public String truename;
    public String avatar;
    public String company;
    public String typename;
}
