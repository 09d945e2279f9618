/*
 * One carousel slide: its title, link URL and thumbnail.
 */
package com.ixmenia.kuaibu.net.model.shouye;

/**
 * 轮播图
 */
public class SlideDo {
	public String title;
	public String linkurl;
	public String thumb;
}
