/*
 * Collects system, buy and quote message lists, buyer and seller order counts, a last-time string
 * and a user id. The three list fields match the MessageCount name constants.
 */
package com.ixmenia.kuaibu.models;

import java.util.List;

public class PushMessage {

    /**
     * The order counts are ints and default to 0 when never set.
     */
    public int                   buyer_order;
    public int                   seller_order;
    public List<SystemMessages>  syslist;
    public List<BuyMessages>     buylist;
    public List<QuoteMessages>   buypricelist;
    public String                lasttime;
    public int                   userid;

}
