/*
 * Wraps a PurchaseData page in the data field of the BaseDo response.
 */
package com.ixmenia.kuaibu.models.purchase;

import com.ixmenia.kuaibu.models.BaseDo;

public class PurchaseListDo extends BaseDo {
    public PurchaseData data;
}
