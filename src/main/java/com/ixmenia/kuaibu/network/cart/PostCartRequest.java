/*
 * Builds a POST request for the cart submission endpoint. Its parameters are built once in the
 * constructor, and getParams returns that same object on every call.
 */
package com.ixmenia.kuaibu.network.cart;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class PostCartRequest extends XHttpRequest {
    public PostCartRequest(Map<String, String> data) {
        params = new RequestParams();
        addToken(params);
        // With null data, only the token is sent, if one is present.
        if (data != null) {
            for (String key : data.keySet()) {
                params.addBodyParameter(key, data.get(key));
            }
        }
    }

    @Override
    public String getUrl() {
        return "https://www.shopapi.example/app//postCart.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }
}
