/*
 * Retrofit GET of friend data; the map supplies query parameters and FriendDo is delivered
 * asynchronously to the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.FriendDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface GetFriendService {
    @GET("/getFriend.php")
    void getFriend(@QueryMap Map<String,String> params,Callback<FriendDo> callback);
}
