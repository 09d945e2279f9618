/*
 * Plain holder for one shop: its numeric item id, avatar and company.
 */
package com.ixmenia.kuaibu.network.model.shangcheng;

public class ShopDo {

    public int itemid;
    
    public String avatar;
    
    public String company;
}
