/*
 * Retrofit GET of the order list; map entries become query parameters, and OrderListDo is handed
 * to the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.order.OrderListDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface GetOrderListService {
    @GET("/getOrderList.php")
    void getOrderList(@QueryMap Map<String,String> params, Callback<OrderListDo> callback);
}
