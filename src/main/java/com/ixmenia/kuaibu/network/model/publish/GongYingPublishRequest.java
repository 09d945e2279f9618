package com.ixmenia.kuaibu.network.model.publish;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

/**
 * Publishes a supply post (供应), or saves an edited one; the answer's data is a PublishDo.
 */
public class GongYingPublishRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/postSell.php?";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    /**
     * @param itemid             the post being edited
     * @param catid              comma-separated category ids
     * @param typeid             0 现货, 1 预定, 2 促销
     * @param today              supply cycle in days
     * @param truename           contact name
     * @param mobile             contact phone
     * @param telephone          second contact number
     * @param action             "refresh": the post moves to the top
     * @param isProvideJianyang  1 when cut samples (剪样) are offered
     * @param isProvideJiyang    1 when posted samples (寄样) are offered
     * @param isHideInfo         "1" hides the contact details, "0" shows them
     * @param menfu              fabric width
     * @param images             comma-separated pids of the uploaded pictures, cover first
     */
    public GongYingPublishRequest(int itemid, String title, String price, String catid, int typeid, String today,
                                  String introduce, String truename, String mobile, String telephone, String unit,
                                  String action, int isProvideJianyang, int isProvideJiyang, String isHideInfo,
                                  String menfu, String images) {
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("itemid", itemid + "");
        params.addBodyParameter("title", title);
        params.addBodyParameter("price", price);
        params.addBodyParameter("catid", catid);
        params.addBodyParameter("typeid", typeid + "");
        params.addBodyParameter("today", today);
        params.addBodyParameter("introduce", introduce);
        params.addBodyParameter("truename", truename);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("telephone", telephone);
        params.addBodyParameter("unit", unit);
        params.addBodyParameter("action", action);
        params.addBodyParameter("is_provide_jianyang", isProvideJianyang + "");
        params.addBodyParameter("is_provide_jiyang", isProvideJiyang + "");
        params.addBodyParameter("is_hide_info", isHideInfo);
        params.addBodyParameter("menfu", menfu);
        params.addBodyParameter("images", images);
    }
}
