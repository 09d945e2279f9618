/*
 * setParams replaces the parameter set with the token, a page size of 20, the page number and the
 * optional filters. getParams returns that set, so setParams must be called before sending.
 */
package com.ixmenia.kuaibu.network.model.dianpu;

import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

/**
 * Shop (店铺) search, a page of 20.
 */
public class DianPuRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/getShopList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    /**
     * vip is sent when above 0 (1 = vip shops only); keyword and catId when not empty.
     */
    public void setParams(int pageNo, int vip, String keyword, String catId) {
        // A new set is made on each call, so filters from an earlier page do not carry over.
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
        // A vip of 0 or below sends no vip field, so no vip filter applies.
        if (vip > 0) {
            params.addBodyParameter("vip", vip + "");
        }
        // TextUtils.isEmpty is true for both null and "", so either one leaves the field out.
        if (!TextUtils.isEmpty(keyword)) {
            params.addBodyParameter("keyword", keyword);
        }
        if (!TextUtils.isEmpty(catId)) {
            params.addBodyParameter("catid", catId);
        }
    }
}
