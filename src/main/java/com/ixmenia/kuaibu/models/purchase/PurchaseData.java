/*
 * Holds one page of purchase listings, a list of vip strings and paging info.
 */
package com.ixmenia.kuaibu.models.purchase;

import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.List;

public class PurchaseData {
    public List<PurchaseItem> rslist;
    public List<String> vip;
    public PageDo        page;
}
