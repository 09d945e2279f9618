/*
 * One record in the buy-price detail response: the quoting user's profile, contact number,
 * category, price text, attached images and a note.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import java.util.List;

public class QuotedPriceDetails {

    public int userid ;
    /**
     * 头像
     */
    public String avatar ;

    /**
     * 公司
     */
    public String company;

    /**
     * 真实姓名
     */
    public String truename;


    public String adddate;

    /**
     * addtime is text here, while the list entry BaoJiaItemDo holds it as a long.
     */
    public String addtime;


    /**
     * 联系方式
     */
    public String mobile;

    /**
     * 类别名称
     */
    public String typename;

    /**
     * 询价单价
     */
    public String price ;

    public  List<QuotedPriceImage> images;

    public String note;
}
