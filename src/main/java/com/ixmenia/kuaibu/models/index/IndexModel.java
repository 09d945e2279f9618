/*
 * Index payload that groups the realtime counters with five lists: slides, menus, coliseum
 * entries, industry areas and hot malls.
 */
package com.ixmenia.kuaibu.models.index;

import java.util.List;

public class IndexModel {
	public RealTime realtime;
	public List<SlideList> slidelist;
	public List<MenuList> menulist;
	public List<Coliseum> coliseum;
	public List<IndustryAreas> industry_areas;
	public List<HotMalls> hotmalls;

}
