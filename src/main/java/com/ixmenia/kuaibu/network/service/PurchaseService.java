/*
 * Retrofit GETs for the buy list and one buy detail, with map entries as query parameters.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.purchase.PurchaseListDo;
import com.ixmenia.kuaibu.models.supply.SupplyDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface PurchaseService {
    @GET("/getBuyList.php")
    void getBuyList(@QueryMap Map<String, String> params, Callback<PurchaseListDo> callback);

    /**
     * The detail reply is parsed as SupplyDo, the same type SupplyService.getSellDetail uses.
     */
    @GET("/getBuyDetail.php")
    void getBuyDetail(@QueryMap Map<String, String> params, Callback<SupplyDo> callback);
}
