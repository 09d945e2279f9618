package com.ixmenia.kuaibu.network.model.gongying;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

/**
 * Purchase requests (采购): a page of the list, deleting one, or changing its status
 * (typeid 0 寻找中, 1 已找到).
 */
public class CaiGouRequest extends XHttpRequest {
    private int flag = -1;

    private String url;

    /**
     * A page of 20 with vip and catid filters (catid left out when "").
     */
    public CaiGouRequest(int pageNo, int vip, String catId) {
        flag = 0;
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("vip", vip + "");
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
        if (!catId.equals("")) {
            params.addBodyParameter("catid", catId);
        }
    }

    /**
     * A page of 20. vip and typeid are sent unless -1, userId only when above 0, catId and
     * keyword only when not "".
     */
    public CaiGouRequest(int pageNo, int vip, String catId, int typeid, int userId, String keyword) {
        flag = 0;
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
        if (vip != -1) {
            params.addBodyParameter("vip", vip + "");
        }
        if (typeid != -1) {
            params.addBodyParameter("typeid", typeid + "");
        }
        if (userId > 0) {
            params.addBodyParameter("userid", userId + "");
        }
        if (!catId.equals("")) {
            params.addBodyParameter("catid", catId);
        }
        if (!keyword.equals("")) {
            params.addBodyParameter("keyword", keyword);
        }
    }

    /**
     * Deletes the purchase request itemid.
     */
    public CaiGouRequest(String itemid) {
        flag = 1;
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("itemid", itemid);
    }

    /**
     * Sets the status of the purchase request itemid to typeid.
     */
    public CaiGouRequest(String itemid, String typeid) {
        flag = 2;
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("itemid", itemid);
        params.addBodyParameter("typeid", typeid);
    }

    @Override
    public String getUrl() {
        if (flag == 0)
            url = "http://www.textile-app.example/app/getBuyList.php?";
        else if (flag == 1)
            url = "http://www.textile-app.example/app/delBuy.php?";
        else if (flag == 2)
            url = "http://www.textile-app.example/app/postBuyStatus.php?";
        return url;
    }

    @Override
    public RequestParams getParams() {
        return params;
    }
}
