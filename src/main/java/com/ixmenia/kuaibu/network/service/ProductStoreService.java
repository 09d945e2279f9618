/*
 * Retrofit GET of getProductStore.php; map entries become query parameters and the reply is parsed
 * as IndustryShopDo.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.IndustryShopDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface ProductStoreService {
    @GET("/getProductStore.php")
    void getProductStore(@QueryMap Map<String,String> params, Callback<IndustryShopDo> callback);
}
