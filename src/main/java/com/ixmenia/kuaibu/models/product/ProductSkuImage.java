package com.ixmenia.kuaibu.models.product;

/**
 * 产品详情-Sku图片
 */
public class ProductSkuImage {
    /**
     * Image URLs; the first is shown for the SKU.
     */
    public String[] url;

    public String[] getUrl() {
        return url;
    }
}
