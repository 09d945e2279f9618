/*
 * Wraps a single SupplyInfo record in the data field of the BaseDo response.
 */
package com.ixmenia.kuaibu.models.supply;

import com.ixmenia.kuaibu.models.BaseDo;

public class SupplyDo extends BaseDo {
    public SupplyInfo data;
}
