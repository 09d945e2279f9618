/*
 * Identifies a published entry by item id and module id; toString for itemid 3, moduleid 5 gives
 * "itemid:3moduleid:5".
 */
package com.ixmenia.kuaibu.net.model.publish;

/**
 * 发布Do
 */
public class PublishDo {
	public int itemid;
	public int moduleid;
	@Override
	public String toString() {
		return "itemid:"+itemid+"moduleid:"+moduleid;
	}
}
