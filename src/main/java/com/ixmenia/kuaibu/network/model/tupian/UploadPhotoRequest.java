package com.ixmenia.kuaibu.network.model.tupian;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.io.InputStream;

/**
 * Uploads one picture (part "files") for a post's album; the answer's data is an ImageUrlDo.
 */
public class UploadPhotoRequest extends XHttpRequest {

    @Override
    public String getUrl() {
        return "http://www.shop-app.example/app/upload.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    /**
     * @param action   "album" for a post's pictures
     * @param itemid   the post the picture belongs to, 0 while it is not yet published
     * @param moduleid 5 supply, 6 purchase
     * @param order    place of the picture in the album, from 0 (0 = cover)
     * @param data     the picture's bytes, length of them
     * @param fileName name the file is sent under
     */
    public UploadPhotoRequest(String action, int itemid, int moduleid, int order, InputStream data, int length, String fileName) {
        params = new RequestParams();
        addToken(params);
        params.addBodyParameter("action", action);
        params.addBodyParameter("itemid", itemid + "");
        params.addBodyParameter("moduleid", moduleid + "");
        params.addBodyParameter("order", order + "");
        params.addBodyParameter("files", data, length, fileName);
    }
}
