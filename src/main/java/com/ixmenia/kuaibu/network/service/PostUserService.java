/*
 * Retrofit POST to postUser.php, sending map entries as query parameters and handing BaseDo to the
 * callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.BaseDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface PostUserService {

    @POST("/postUser.php")
    void postUser(@QueryMap Map<String,String> params, Callback<BaseDo> resp);
}
