/*
 * Builds a POST request for quoted price details from key-value pairs supplied by the caller.
 */
package com.ixmenia.kuaibu.net.model.baojia;

import com.lidroid.xutils.http.RequestParams;
import com.ixmenia.kuaibu.net.helper.XHttpRequest;

import java.util.Map;

public class QuotedPriceDetailsRequest extends XHttpRequest {
    @Override
    public String getUrl() {
        return "http://www.fabricmarket.example/app/getBuyPriceDetial.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    public void setParams(Map<String,String> data){
        params = new RequestParams();
        params.addBodyParameter("pagesize","20");
        addToken(params);
        // A null map yields only pagesize and token; otherwise every map entry is appended after
        // those two, and getParams returns null until this runs.
        if(data!=null){
            for(String key:data.keySet()){
                params.addBodyParameter(key,data.get(key));
            }
        }
    }
}
