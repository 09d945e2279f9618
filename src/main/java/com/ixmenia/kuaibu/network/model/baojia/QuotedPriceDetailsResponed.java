/*
 * Detail response wrapper: an array of QuotedPriceDetails plus the paging, type and vip fields
 * from BaseDo.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import com.ixmenia.kuaibu.network.model.gongying.BaseDo;

public class QuotedPriceDetailsResponed extends BaseDo {

    public QuotedPriceDetails[] rslist;
}
