/*
 * Builds a detail request for one buy item by itemid. setParams resets params, so it must run
 * before getParams.
 */
package com.ixmenia.kuaibu.network.model.caigou;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class CaigouRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app//getBuyDetail.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(int itemId) {
        params = new RequestParams();
        addToken(params);
        // itemId is sent as decimal text, so 42 becomes "42".
        params.addBodyParameter("itemid", "" + itemId);
        addToken(params);
    }
}
