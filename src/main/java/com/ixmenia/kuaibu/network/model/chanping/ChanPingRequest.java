/*
 * Builds product-list requests in three ways: a search by keyword and category, a list of the
 * current user's own products, and a free-form map. Each setter replaces params, so the last one
 * called decides what getParams returns.
 */
package com.ixmenia.kuaibu.network.model.chanping;

import android.text.TextUtils;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.managers.GlobleCache;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class ChanPingRequest extends XHttpRequest {

    public static final int TYPE_ID_DEFAULT = 0;
    public static final int TYPE_ID_SAMPLE = 1;


    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/getMallList.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(int typeId, int pageNum, String keyword, String catId) {
        params = new RequestParams();
        params.addBodyParameter("pageid", "" + pageNum);
        params.addBodyParameter("pagesize", "20");
        // TextUtils.isEmpty is true for both null and "", so in either case no keyword field is
        // sent.
        if (!TextUtils.isEmpty(keyword)) {
            params.addBodyParameter("keyword", keyword);
        }
        params.addBodyParameter("catid", catId);
    }

    public void setParams4Me(int pageNum) {
        params = new RequestParams();
        params.addBodyParameter("pageid", "" + pageNum);
        params.addBodyParameter("pagesize", "20");

        // Reads the user id from GlobleCache, so a user must already be cached there before this
        // is called.
        params.addBodyParameter("userid", "" + GlobleCache.getInst().getUser().userid);
    }

    public void setMapParams(Map<String, String> data) {
        params = new RequestParams();
        addToken(params);
        // data must be non-null. Each entry becomes one body parameter after the token.
        for (String key : data.keySet()) {
            params.addBodyParameter(key, data.get(key));
        }
    }

}
