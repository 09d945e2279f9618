/*
 * Builds the form request that sends one pid, with token parameters, to the server's delete-upload
 * script.
 */
package com.ixmenia.kuaibu.network.model.tupian;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

public class DelUploadRequest extends XHttpRequest {
    @Override
    public String getUrl() {
        return "http://www.shop-app.example/app//delUpload.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    /**
     * Replaces any earlier params, so only the last call's pid is sent.
     */
    public void setParams(String pid) {
        this.params = new RequestParams();
        this.addToken(params);
        this.params.addBodyParameter("pid",pid);
        this.addToken(params);
    }
}
