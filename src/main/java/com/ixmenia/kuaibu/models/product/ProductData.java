/*
 * Carries the detail of one product: fields for the listing, the seller and the ratings, plus
 * lists of album pictures, SKUs and comments. ProductDo wraps one instance in its data field. The
 * ids and the type id are ints, but price, hits, favorite and the dates are Strings, so any
 * arithmetic on them needs parsing first. The list fields are public, so album and sku can be
 * reached directly or through the accessors; comment has only the field.
 */
package com.ixmenia.kuaibu.models.product;

import java.util.List;

public class ProductData {
    public int itemid;
    public int userid;
    public String title;
    public String catid;
    public String catname;
    public int typeid;
    public String typename;
    public String thumb;
    public String price;
    public String unit;//单位
    public String is_jianyang;
    public String is_jiyang;
    public String content;//内容
    public String addtime;//格式化添加时间
    public String adddate;
    public String edittime;
    public String editdate;
    public String hits;
    public String favorite;//喜欢数
    public String truename;
    public String mobile;
    public String company;
    public String avatar;//商家头像
    public String star1;//评星
    public String star2;//评星

    /**
     * Returns the same list object the field holds, not a copy; it is null until something assigns
     * it.
     */
    public List<ProductAlbum> getAlbum() {
        return album;
    }

    public void setAlbum(List<ProductAlbum> album) {
        this.album = album;
    }

    public List<ProductSku> getSku() {
        return sku;
    }

    public void setSku(List<ProductSku> sku) {
        this.sku = sku;
    }

    public List<ProductAlbum> album;
    public List<ProductSku> sku;
    public List<ProductComment> comment;

    /**
     * Album entries print through ProductAlbum.toString, while sku and comment entries print as
     * Object's default text, since those classes define no toString.
     */
    @Override
    public String toString() {
        return "ProductData{" +
                "itemid=" + itemid +
                ", userid=" + userid +
                ", title='" + title + '\'' +
                ", catid='" + catid + '\'' +
                ", catname='" + catname + '\'' +
                ", typeid=" + typeid +
                ", typename='" + typename + '\'' +
                ", price='" + price + '\'' +
                ", unit='" + unit + '\'' +
                ", is_jianyang='" + is_jianyang + '\'' +
                ", is_jiyang='" + is_jiyang + '\'' +
                ", content='" + content + '\'' +
                ", addtime='" + addtime + '\'' +
                ", adddate='" + adddate + '\'' +
                ", edittime='" + edittime + '\'' +
                ", editdate='" + editdate + '\'' +
                ", hits='" + hits + '\'' +
                ", favorite='" + favorite + '\'' +
                ", truename='" + truename + '\'' +
                ", mobile='" + mobile + '\'' +
                ", company='" + company + '\'' +
                ", avatar='" + avatar + '\'' +
                ", star1='" + star1 + '\'' +
                ", star2='" + star2 + '\'' +
                ", album=" + album +
                ", sku=" + sku +
                ", comment=" + comment +
                '}';
    }
}
