/*
 * Shared fields for collection results, a PageDo plus vip and type string arrays, extended by both
 * list holders.
 */
package com.ixmenia.kuaibu.network.model.mycollect;

import com.ixmenia.kuaibu.network.model.PageDo;

public class MyCollectBaseDo {
	
	public PageDo page;
	
	public String[] vip;
	public String[] type;
}
