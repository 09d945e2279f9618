/*
 * Retrofit GET of getMallList.php, the path ProductsService.getMallList also calls, with the reply
 * parsed as TopCategoryDo.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.TopCategoryDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface TopCategoryService {
    @GET("/getMallList.php")
    void getTopCategary(@QueryMap Map<String,String> params, Callback<TopCategoryDo> callback);
}
