/*
 * Retrofit GETs for the sell list and one sell detail; map entries become query parameters and
 * replies come by callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.supply.SupplyDo;
import com.ixmenia.kuaibu.models.supply.SupplyItemDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface SupplyService {
    /**
     * The list reply type, SupplyItemDo, matches ProductsService.getMallList.
     */
    @GET("/getSellList.php")
    void getSellList(@QueryMap Map<String, String> params, Callback<SupplyItemDo> callback);

    @GET("/getSellDetail.php")
    void getSellDetail(@QueryMap Map<String, String> params, Callback<SupplyDo> callback);


}
