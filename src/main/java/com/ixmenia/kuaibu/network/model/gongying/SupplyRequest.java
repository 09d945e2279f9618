/*
 * Builds a detail request for one supply item by itemid. setParams rebuilds params, so it must be
 * called before getParams.
 */
package com.ixmenia.kuaibu.network.model.gongying;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class SupplyRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app//getSellDetail.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(int itemId) {
        params = new RequestParams();
        addToken(params);
        // itemId is sent as decimal text, so 7 becomes "7".
        params.addBodyParameter("itemid", "" + itemId);
        addToken(params);
    }
}
