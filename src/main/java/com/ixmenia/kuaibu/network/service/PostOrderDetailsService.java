/*
 * Retrofit POST to getOrderDetail.php; map entries travel as query parameters and OrderDetailsDo
 * arrives via the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.order.OrderDetailsDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface PostOrderDetailsService {
    @POST("/getOrderDetail.php")
    void getOrderDetail(@QueryMap Map<String,String>params,Callback<OrderDetailsDo> callback);
}
