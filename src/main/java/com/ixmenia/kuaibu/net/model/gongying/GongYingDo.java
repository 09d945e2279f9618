/*
 * Extends the shared list fields with an array of RsDo rows.
 */
package com.ixmenia.kuaibu.net.model.gongying;

public class GongYingDo extends BaseDo {
    public RsDo[] rslist;
}
