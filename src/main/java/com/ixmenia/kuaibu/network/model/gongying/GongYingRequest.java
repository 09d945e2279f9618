/*
 * Builds supply requests whose endpoint depends on which constructor ran. The list constructors
 * set flag to 0, the single-itemid constructor sets it to 1 and the action/itemid constructor sets
 * it to 2, and getUrl maps that flag to one of three URLs. Every constructor fills params
 * completely, adding the token first, so no further setup is needed before getParams. The list
 * constructors share a page size of 20 and differ only in which optional filters they send.
 */
package com.ixmenia.kuaibu.network.model.gongying;

import android.util.Log;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class GongYingRequest extends XHttpRequest {
    /**
     * Selects the endpoint in getUrl. Every constructor replaces the initial -1, so getUrl always
     * sees 0, 1 or 2.
     */
    private int flag = -1;

    private String url;

    /**
     * Parameter name used by the six-argument constructor for its category filter.
     */
    private String catId = "catid";

    /**
     * typeid values for callers. ALL matches the -1 that several constructors treat as "no type
     * filter", but the six-argument constructor sends typeid only when it is above 0, so XIAN_HUO
     * is left out there as well.
     */
    public static final int ALL = -1;
    public static final int XIAN_HUO = 0;
    public static final int CU_XIAO = 2;
    public static final int DESTINE = 1;

    public GongYingRequest(int pageNo, int typeid, String keyword, String cateId) {
        flag = 0;
        params = new RequestParams();
        addToken(params);
        // A typeid of -1 (ALL) omits the field, while 0 and positive values are sent.
        if (typeid != -1)
            params.addBodyParameter("typeid", typeid + "");
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
        // keyword and cateId must be non-null, since equals is called on them. An empty string
        // omits that field.
        if (!keyword.equals("")) {
            params.addBodyParameter("keyword", keyword);
        }
        if (!cateId.equals("")) {
            params.addBodyParameter("catid", cateId);
        }
    }

    public GongYingRequest(int pageNo, int typeid, int vip) {
        flag = 0;
        params = new RequestParams();
        addToken(params);
        if (typeid != -1)
            params.addBodyParameter("typeid", typeid + "");
        // Unlike the other filters, vip is always sent here, whatever its value.
        params.addBodyParameter("vip", vip + "");
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
    }

    public GongYingRequest(int pageNo, int typeid, String keyword, int vip, String catid) {
        flag = 0;
        params = new RequestParams();
        addToken(params);
        if (typeid != -1)
            params.addBodyParameter("typeid", typeid + "");
        params.addBodyParameter("vip", vip + "");
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
        // keyword and catid must be non-null, since equals is called on them. An empty string
        // omits that field.
        if (!keyword.equals("")) {
            params.addBodyParameter("keyword", keyword);
        }
        if (!catid.equals("")) {
            params.addBodyParameter("catid", catid);
        }
    }

    /**
     * Lists one user's supplies. userid is always sent, with no type, keyword or category filter.
     */
    public GongYingRequest(int pageNo, int userid) {
        flag = 0;
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("userid", userid + "");
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
    }

    /**
     * @param pageNo
     * @param keyWord 关键字 搜索
     * @param cateId  分类id
     * @param vip     1--vip商家
     * @param typeid  大于0时作为筛选条件
     */
    public GongYingRequest(int pageNo, String keyWord, String cateId, int vip, int typeid, int userId) {
        flag = 0;
        params = new RequestParams();
        addToken(params);
        Log.i("request type", "pageNo" + pageNo + " keyword :" + keyWord + " cateId:" + cateId + "typeId:" + typeid);
        params.addBodyParameter("pagesize", "20");
        params.addBodyParameter("pageid", pageNo + "");
        // Every filter is optional: an empty cateId, a userId of 0 or less, an empty keyword, a
        // vip other than 1 and a typeid of 0 or less are all left out. For example, (2, "", "", 1,
        // 0, 0) sends only the token, pagesize 20, pageid 2 and vip 1.
        if (!cateId.equals("")) {
            params.addBodyParameter(catId, cateId);
        }
        if (userId > 0) {
            params.addBodyParameter("userid", userId + "");
        }
        if (!keyWord.equals("")) {
            params.addBodyParameter("keyword", keyWord);
        }
        if (vip == 1) {
            params.addBodyParameter("vip", vip + "");
        }
        if (typeid > 0)
            params.addBodyParameter("typeid", typeid + "");
    }

    /**
     * Sets flag 1 so getUrl picks the second endpoint, and sends only the token and itemid.
     */
    public GongYingRequest(String itemid) {
        flag = 1;
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("itemid", itemid);
    }

    /**
     * Sets flag 2 so getUrl picks the third endpoint. action is passed through unchanged.
     */
    public GongYingRequest(String action, String itemid) {
        flag = 2;
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("action", action);
        params.addBodyParameter("itemid", itemid);
    }

    @Override
    public String getUrl() {
        // url is recomputed from flag on every call.
        if (flag == 0)
            url = "http://www.textile-app.example/app/getSellList.php?";
        else if (flag == 1)
            url = "http://www.textile-app.example/app/delSell.php?";
        else if (flag == 2)
            url = "http://www.textile-app.example/app/postSell.php?";
        return url;
    }

    @Override
    public RequestParams getParams() {
        return params;
    }


}
