/*
 * Retrofit POST to postOrderStatus.php with the map as query parameters, parsing the reply as
 * OrderStatusDo for the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.order.OrderStatusDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface PostOrderStatusService {
    @POST("/postOrderStatus.php")
    void postOrderStatus(@QueryMap Map<String,String>params,Callback<OrderStatusDo> callback);
}
