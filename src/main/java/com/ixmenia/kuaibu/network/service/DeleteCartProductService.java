/*
 * Retrofit POST to delCart.php; the map's entries go into the URL query string, not the body, and
 * the reply arrives through the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.BaseDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface DeleteCartProductService {
    @POST("/delCart.php")
    void deleteProduct(@QueryMap Map<String, String> params, Callback<BaseDo> resp);
}
