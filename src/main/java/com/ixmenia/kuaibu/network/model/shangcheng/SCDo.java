/*
 * Groups four lists for one screen: SlideDo slides, ShopDo shops, and two MallDo lists, hot and
 * mall, whose types come from the shouye package.
 */
package com.ixmenia.kuaibu.network.model.shangcheng;

import com.ixmenia.kuaibu.network.model.shouye.MallDo;
import com.ixmenia.kuaibu.network.model.shouye.SlideDo;

public class SCDo {

    /**
     * 广告
     */
    public SlideDo[] slidelist;

    /**
     * 店铺
     */
    public ShopDo[] shoplist;

    /**
     * 热销
     */
    public MallDo[] hotlist;
    
    /**
     * 现货商城
     */
    public MallDo[] malllist;

}
