/*
 * Builds the same paged request as BaoJiaRequest, to the same endpoint, but takes typeid directly
 * as an int. setParams must run before getParams is used, because it creates params.
 */
package com.ixmenia.kuaibu.network.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class FindedRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app//getBuyPriceToList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    /**
     * @param typeid 求购方式表示，0为正在求购，1为已找到
     */
    public void setParams(int pageNo, int typeid) {
        params = new RequestParams();
        // pageNo is sent as decimal text, so page 3 becomes "3", and pagesize stays at 20.
        params.addBodyParameter("pageid", pageNo + "");
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("typeid", "" + typeid);
        addToken(params);
    }
}
