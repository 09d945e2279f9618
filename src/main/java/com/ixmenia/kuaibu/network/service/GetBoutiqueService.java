/*
 * Retrofit GET of boutique data; map entries become query parameters and BoutiqueDo arrives
 * asynchronously through the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.BoutiqueDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface GetBoutiqueService {

    @GET("/getBoutique.php")
    void getBoutique(@QueryMap Map<String, String> params, Callback<BoutiqueDo> resp);
}
