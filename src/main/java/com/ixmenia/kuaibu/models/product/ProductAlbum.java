/*
 * Holds three sizes of image reference, thumb, middle and large, for one product album picture,
 * and prints them for debugging.
 */
package com.ixmenia.kuaibu.models.product;

/**
 * 产品详情-相册
 */
public class ProductAlbum {
    public String thumb;//缩略图
    public String middle;//中图
    public String large;//大图

    @Override
    public String toString() {
        return "ProductAlbum{" +
                "thumb='" + thumb + '\'' +
                ", middle='" + middle + '\'' +
                ", large='" + large + '\'' +
                '}';
    }
}
