/*
 * List response of price entries, adding rslist to the paging, type and vip arrays from BaseDo.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import com.ixmenia.kuaibu.network.model.gongying.BaseDo;

public class BaoJiaDo extends BaseDo {
    public BaoJiaItemDo[] rslist;
}
