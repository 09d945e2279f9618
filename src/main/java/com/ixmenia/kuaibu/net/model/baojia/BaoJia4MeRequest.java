/*
 * Builds a POST request for a paged price list, twenty rows per page, with the token added.
 */
package com.ixmenia.kuaibu.net.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;

public class BaoJia4MeRequest extends XHttpRequest {
    @Override
    public String getUrl() {
        return "http://www.fabricmarket.example/app//getBuyPriceList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public BaoJia4MeRequest() {
    }

    /**
     * Must run before getParams, which otherwise returns null; each call replaces earlier
     * parameters, and page 3 sends pageid "3".
     */
    public  void   setParams(int pageNo){
        params = new RequestParams();
        params.addBodyParameter("pageid",pageNo+"");
        params.addBodyParameter("pagesize","20");
        addToken(params);
    }
}
