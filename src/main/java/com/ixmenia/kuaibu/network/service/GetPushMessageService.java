/*
 * Retrofit GET of push messages, sending the map as query parameters and delivering PushMessageDo
 * to the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.PushMessageDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface GetPushMessageService {
    @GET("/getPush.php")
    void getPush(@QueryMap Map<String,String>params,Callback<PushMessageDo>callback);
}
