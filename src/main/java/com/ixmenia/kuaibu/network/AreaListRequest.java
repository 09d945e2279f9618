/*
 * Targets the area list endpoint using the inherited POST method.
 */
package com.ixmenia.kuaibu.network;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class AreaListRequest extends XHttpRequest {
    @Override
    public String getUrl() {
        return "https://www.shopapi.example/app//getAreaList.php";
    }

    /**
     * Adds no token or parameters of its own, and returns the inherited params as they stand.
     */
    @Override
    public RequestParams getParams() {
        return params;
    }
}
