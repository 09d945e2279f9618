/*
 * Wraps one ProductData in the data field of the BaseDo response; toString prints only data.
 */
package com.ixmenia.kuaibu.models.product;

import com.ixmenia.kuaibu.models.BaseDo;

/**
 * 产品详情
 */
public class ProductDo extends BaseDo {
    public ProductData data;

    @Override
    public String toString() {
        return "ProductDo{" +
                "data=" + data +
                '}';
    }
}
