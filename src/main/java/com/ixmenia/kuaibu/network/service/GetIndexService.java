/*
 * Retrofit GET of the index screen data, with no parameters, answered through a callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.index.IndexDo;

import retrofit.Callback;
import retrofit.http.GET;

public interface GetIndexService {
    @GET("/getNewIndex.php")
    void getNewIndex(Callback<IndexDo> indexBack);
}
