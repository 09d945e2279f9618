/*
 * Builds a POST request that deletes one price entry, named by its item id and by which list it
 * belongs to.
 */
package com.ixmenia.kuaibu.net.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;

public class DelBaoJiaRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.fabricmarket.example/app//delBuyPrice.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public DelBaoJiaRequest() {
    }


    /**
     * Pass one of these two strings as the type in setParams; it goes into the body unchanged.
     */
    public static  final  String  RECEIVED_PRICE_TYPE="my_received_price";//收到的报价
    public static  final  String   SUBMIT_PRICE_TYPE="my_submit_price";//提交的报价
    /**
     *  删除一条报价
     * @param itemid 报价 id
     * @param type 报价类型
     */
    public void setParams(int itemid,String type){
        // Each call drops earlier parameters, so one instance carries one deletion at a time; the
        // token is added last.
        params = new RequestParams();
        params.addBodyParameter("type",type);
        params.addBodyParameter("itemid",itemid + "");
        addToken(params);
    }


}
