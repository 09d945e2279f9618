/*
 * Builds a request that uploads one image file, with token parameters, to the server's
 * image-search script.
 */
package com.ixmenia.kuaibu.network.model.uploadimg;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.io.File;

public class UploadRequest extends XHttpRequest {
    @Override
    public String getUrl() {
        return "http://www.shop-app.example/app/searchImage.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public UploadRequest(File img) {
        this.params = new RequestParams();
        this.addToken(params);
        // RequestParams sends a File body parameter as a file part of a multipart form.
        this.params.addBodyParameter("image", img);
    }
}
