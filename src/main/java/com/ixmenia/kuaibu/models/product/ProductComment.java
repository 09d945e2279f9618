package com.ixmenia.kuaibu.models.product;

/**
 * 产品详情-评论
 */
public class ProductComment {
    /**
     * The ids here are strings, unlike the int itemid and userid in ProductData.
     */
    public String itemid;//产品ID
    public String userid;//用户ID
    public String truename;//用户名
    public String avatar;//用户头像
    public String adddate;//添加日期
    public String addtime;//格式化添加时间
    public String comment;//评论内容
}
