/*
 * Describes one fixed request: getUrl returns a constant address, and getParams builds a new
 * parameter set on every call, so nothing carries over between calls.
 */
package com.ixmenia.kuaibu.network.model.hotword;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class HotRequest extends XHttpRequest {

    @Override
    public String getUrl() {

        String baseUrl = "http://www.cloth-trade.example/app//getHotkeyword.php";

        return baseUrl;
    }

    @Override
    public RequestParams getParams() {
        RequestParams params = new RequestParams();

        // moduleid is always sent as the string "5"; the same set is then passed to addToken
        // before being returned.
        params.addBodyParameter("moduleid", "5");
        addToken(params);

        return params;
    }

}
