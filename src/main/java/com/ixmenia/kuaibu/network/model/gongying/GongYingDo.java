/*
 * Supply list response: the BaseDo fields plus an array of RsDo rows.
 */
package com.ixmenia.kuaibu.network.model.gongying;

public class GongYingDo extends BaseDo {

    public RsDo[] rslist;
}
