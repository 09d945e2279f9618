/*
 * Base for request objects: each subclass supplies the URL and body parameters, POST is the
 * default method, and addToken puts the cached session token into a body.
 */
package com.ixmenia.kuaibu.net.helper;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixmenia.kuaibu.utils.GlobleCache;

public abstract class XHttpRequest {
    protected  RequestParams params ;
    public abstract String getUrl();
    public abstract RequestParams getParams();

    public HttpRequest.HttpMethod getHttpMethod(){
        return HttpRequest.HttpMethod.POST;
    };

    protected void addToken(RequestParams params){
        // Both branches add a token field, so the body never lacks one; with no cached token the
        // placeholder text is sent.
        if(GlobleCache.getInst().getToken()!=null){
            params.addBodyParameter("token", GlobleCache.getInst().getToken());
        }else{
            params.addBodyParameter("token", "token");
        }
    }
}
