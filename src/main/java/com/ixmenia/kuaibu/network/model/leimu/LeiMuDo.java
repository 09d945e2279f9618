/*
 * Plain holder for one category: its icon, id, name, banner and SubcateDo children.
 */
package com.ixmenia.kuaibu.network.model.leimu;

import com.ixmenia.kuaibu.models.SubcateDo;

public class LeiMuDo {
	public String icon;
	public String catid;
	public String catname;
	public String banner;
	public SubcateDo[] subcate;
}
