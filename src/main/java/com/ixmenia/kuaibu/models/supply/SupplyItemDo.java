/*
 * Wraps a page of SupplyItem rows and its paging info.
 */
package com.ixmenia.kuaibu.models.supply;

import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.network.model.PageDo;

import java.util.List;

public class SupplyItemDo extends BaseDo {
    public SupplyData data;

    /**
     * A non-static inner class, so each instance needs an enclosing SupplyItemDo.
     */
    public class SupplyData {
        public List<SupplyItem> rslist;
        public PageDo page;
    }
}
