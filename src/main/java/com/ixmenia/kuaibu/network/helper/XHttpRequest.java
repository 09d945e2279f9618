/*
 * Base class for the request types. Each subclass fills params in its constructor, names its
 * endpoint in getUrl and returns params from getParams; POST is the default method.
 */
package com.ixmenia.kuaibu.network.helper;

import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixmenia.kuaibu.managers.GlobleCache;

/**
 * Base Class of xHttp send
 */
public abstract class XHttpRequest {
    protected RequestParams params;

    public abstract String getUrl();

    public HttpRequest.HttpMethod getHttpMethod() {
        return HttpRequest.HttpMethod.POST;
    }

    public abstract RequestParams getParams();

    /**
     * Adds the token only when GlobleCache holds one, so a request built while no token is cached
     * has no token field.
     */
    protected void addToken(RequestParams params) {
        if (GlobleCache.getInst().getToken() != null) {
            params.addBodyParameter("token", GlobleCache.getInst().getToken());
        }
    }
}
