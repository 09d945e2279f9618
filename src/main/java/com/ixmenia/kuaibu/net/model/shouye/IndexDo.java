package com.ixmenia.kuaibu.net.model.shouye;

/**
 * 首页Do
 */
public class IndexDo {
	public SlideDo[] slidelist;//轮播图
	public SellDo[] selllist;//热门资讯
	public MallDo[] malllist;//热销商品
	public String[] taglist;
}
