/*
 * Retrofit GET of the cart list, passing the map as query parameters and returning CartDo via the
 * callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.cart.CartDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface GetCartService {
    @GET("/getCartList.php")
    void getCart(@QueryMap Map<String, String> params, Callback<CartDo> resp);
}
