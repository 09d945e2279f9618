/*
 * A Serializable pair of numeric category id and name; the fixed serialVersionUID keeps its
 * serialized form stable.
 */
package com.ixmenia.kuaibu.models;

import java.io.Serializable;

public class SubcateDo implements Serializable{

	private static final long serialVersionUID = 1L;
	public int catid;
	public String catname;

}
