/*
 * Builds a detail request whose filters come from a map supplied by the caller. Fixed fields are
 * added first, then the map entries.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class QuotedPriceDetailsRequest extends XHttpRequest {


    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/getBuyPriceDetial.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(Map<String, String> data) {
        params = new RequestParams();
        params.addBodyParameter("pagesize", "20");
        addToken(params);

        // A null map leaves only pagesize and the token. Otherwise each entry becomes one body
        // parameter, added in the map's iteration order.
        if (data != null)
            for (String key : data.keySet()) {
                params.addBodyParameter(key, data.get(key));
            }

    }
}
