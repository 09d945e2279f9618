/*
 * setParams builds a fresh parameter set: the token first, then every entry of the caller's map.
 * getParams returns that set, so setParams must run before the request is sent.
 */
package com.ixmenia.kuaibu.network.model.buy;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

/**
 * Purchase-request search; the caller gives the fields (keyword, vip, catid, pageid, pagesize).
 */
public class SearchBuyRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/getBuyList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(Map<String, String> data) {
        params = new RequestParams();
        addToken(params);
        // Values are added as given, with no filtering of null or empty ones.
        for (String key : data.keySet()) {
            params.addBodyParameter(key, data.get(key));
        }
    }
}
