/*
 * Builds a delete request for one price record, where the type string tells which of the user's
 * two record lists the item belongs to.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class DelBaoJiaRequest extends XHttpRequest {

    /**
     * Pass one of these two constants as setParams' type, because the string is sent exactly as
     * given.
     */
    public static final String SUBMIT_PRICE_TYPE = "my_submit_price";
    public static final String RECEIVED_PRICE_TYPE = "my_received_price";

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app//delBuyPrice.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    /**
     * @param itemid 报价信息的itemid
     * @param type   报价身份类型。 我发布的询价记录为：my_submit_price。 我收到的报价记录为：my_received_price。
     */
    public void setParams(int itemid, String type) {
        // Params are rebuilt on each call, so reusing one request object for a second delete drops
        // the earlier itemid and type.
        params = new RequestParams();
        params.addBodyParameter("type", type);
        params.addBodyParameter("itemid", itemid + "");
        addToken(params);
    }
}
