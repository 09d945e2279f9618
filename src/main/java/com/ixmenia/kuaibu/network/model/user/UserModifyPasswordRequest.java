/*
 * Copies caller-supplied fields from a map into form body parameters for the HTTPS change-password
 * script.
 */
package com.ixmenia.kuaibu.network.model.user;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.network.helper.XHttpRequest;

import java.util.Map;

public class UserModifyPasswordRequest extends XHttpRequest {
    @Override
    public String getUrl() {
        return "https://www.shop-app.example/app//changePassword.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(Map<String,String> data) {
        this.params = new RequestParams();
        // A null map throws here; values are taken as given, with no token added by this class.
        for(String key :data.keySet()){
            params.addBodyParameter(key,data.get(key));
        }
    }
}
