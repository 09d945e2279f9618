/*
 * Retrofit GET of getVersion.php, sending the map as query parameters and delivering
 * UpdateVersionDo to the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.UpdateVersionDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface UpdateVersionService {
    @GET("/getVersion.php")
    void getVersion(@QueryMap Map<String,String> params,Callback<UpdateVersionDo> callback);
}
