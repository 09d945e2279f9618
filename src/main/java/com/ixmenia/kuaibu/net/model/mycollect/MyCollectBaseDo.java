/*
 * Shared fields of collection list results: paging data plus vip and type string arrays.
 */
package com.ixmenia.kuaibu.net.model.mycollect;

import com.ixmenia.kuaibu.net.model.PageDo;

public class MyCollectBaseDo {
	public PageDo page;
	public String[] vip;
	public String[] type;
}
