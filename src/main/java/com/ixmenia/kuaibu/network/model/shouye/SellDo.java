/*
 * Plain holder for one listing, with editdate text next to the numeric edittime and hits.
 */
package com.ixmenia.kuaibu.network.model.shouye;

public class SellDo {

    public String itemid;
    
    public String title;
    
    public String thumb;
    
    public String editdate;
    
    public long edittime;
    
    public int hits;

}
