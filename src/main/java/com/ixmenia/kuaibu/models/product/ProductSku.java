/*
 * Describes one SKU of a product: name, stock amount, unit, sales and price, all kept as Strings,
 * plus its list of images. Only images and name have accessors; the other fields are used
 * directly.
 */
package com.ixmenia.kuaibu.models.product;

import java.util.List;

/**
 * 产品详情-Sku
 */
public class ProductSku {
    public String id;
    public String itemid;
    public String name;
    public String amount;//数量
    public String unit;//单位
    public String sales;//售出数
    public String price;//价格
    public String created_at;
    public String sku;
    public List<ProductSkuImage>images;

    public List<ProductSkuImage> getImages() {
        return images;
    }

    public void setImages(List<ProductSkuImage> images) {
        this.images = images;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
