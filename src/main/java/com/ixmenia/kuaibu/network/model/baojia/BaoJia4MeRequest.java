/*
 * Builds the request for a paged price list. setParams creates a fresh params object that
 * getParams then returns, so setParams must run before the request is sent.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class BaoJia4MeRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app//getBuyPriceList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(int pageNo) {
        params = new RequestParams();
        params.addBodyParameter("pageid", pageNo + "");
        // The page size is fixed at 20, so callers step pageid by one to move from one block of 20
        // to the next.
        params.addBodyParameter("pagesize", "20");
        addToken(params);
    }
}
