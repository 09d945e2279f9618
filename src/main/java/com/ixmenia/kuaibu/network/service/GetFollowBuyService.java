/*
 * Retrofit GET of follow-buy data with map entries as query parameters; FollowBuyDo comes back
 * through the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.FollowBuyDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface GetFollowBuyService {
    @GET("/getFollowBuy.php")
    void getFollowBuy(@QueryMap Map<String,String> params, Callback<FollowBuyDo> callback);
}
