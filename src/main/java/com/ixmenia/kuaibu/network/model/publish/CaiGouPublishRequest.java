package com.ixmenia.kuaibu.network.model.publish;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

/**
 * Publishes a purchase request (采购), or saves an edited one; the answer's data is a PublishDo.
 */
public class CaiGouPublishRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.textile-app.example/app/postBuy.php?";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    /**
     * @param itemid     the request being edited
     * @param amount     quantity wanted
     * @param catid      comma-separated category ids
     * @param typeid     0 寻找中, 1 已找到
     * @param today      supply cycle in days
     * @param truename   contact name
     * @param mobile     contact phone
     * @param telephone  second contact number
     * @param action     "refresh": the request moves to the top
     * @param isHideInfo "1" hides the contact details, "0" shows them
     * @param images     comma-separated pids of the uploaded pictures, cover first
     * @param voicePath  server path of the uploaded voice note, if any
     */
    public CaiGouPublishRequest(int itemid, String title, String amount, String catid, int typeid, String today,
                                String introduce, String truename, String mobile, String telephone, String unit,
                                String action, String isHideInfo, String images, String voicePath) {
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("itemid", itemid + "");
        params.addBodyParameter("title", title);
        params.addBodyParameter("amount", amount);
        params.addBodyParameter("catid", catid);
        params.addBodyParameter("typeid", typeid + "");
        params.addBodyParameter("today", today);
        params.addBodyParameter("introduce", introduce);
        params.addBodyParameter("truename", truename);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("telephone", telephone);
        params.addBodyParameter("unit", unit);
        params.addBodyParameter("action", action);
        params.addBodyParameter("is_hide_info", isHideInfo);
        params.addBodyParameter("images", images);
        params.addBodyParameter("voice_path", voicePath);
    }
}
