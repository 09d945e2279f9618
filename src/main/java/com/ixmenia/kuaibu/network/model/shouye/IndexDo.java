/*
 * Groups the lists for one screen: tag strings, SlideDo slides, SellDo items and MallDo items.
 */
package com.ixmenia.kuaibu.network.model.shouye;

public class IndexDo {

    /**
     * 标签
     */
    public String[] taglist;

    /**
     * 广告
     */
    public SlideDo[] slidelist;

    /**
     * 现货
     */
    public SellDo[] selllist;
    
    /**
     * 商城
     */
    public MallDo[] malllist;

}
