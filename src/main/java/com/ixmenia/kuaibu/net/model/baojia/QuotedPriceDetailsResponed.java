/*
 * Adds the array of detail rows to the shared page, vip and type fields.
 */
package com.ixmenia.kuaibu.net.model.baojia;

import com.ixmenia.kuaibu.net.model.gongying.BaseDo;

public class QuotedPriceDetailsResponed extends BaseDo {
    public QuotedPriceDetails[] rslist;
}
