/*
 * Plain holder for one product; price and itemid are both kept as strings.
 */
package com.ixmenia.kuaibu.network.model.shouye;

public class MallDo {

    public String title;
    
    public String price;
    
    public String thumb;
    
    public String itemid;
}
