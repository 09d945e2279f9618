/*
 * Builds a supply-list search from a map supplied by the caller. setParams resets params, adds the
 * token, then copies every map entry as a body parameter.
 */
package com.ixmenia.kuaibu.network.model.gongying;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class SearchSupplyRequest extends XHttpRequest {


    public static final int VIP = 1;

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/getSellList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(Map<String, String> data) {
        params = new RequestParams();
        addToken(params);
        // data must be non-null. No paging fields are added here, so the map has to carry pageid
        // or pagesize if they are wanted.
        for (String key : data.keySet()) {
            params.addBodyParameter(key, data.get(key));
        }

    }
}
