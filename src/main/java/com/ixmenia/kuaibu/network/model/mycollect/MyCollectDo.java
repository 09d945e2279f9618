/*
 * Adds a CollectRsDo list to the inherited page, vip and type fields.
 */
package com.ixmenia.kuaibu.network.model.mycollect;

public class MyCollectDo extends MyCollectBaseDo{

	public CollectRsDo[] rslist;
}
