/*
 * Retrofit GET of the area list, taking no parameters and answering through a callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.AreaDo;

import retrofit.Callback;
import retrofit.http.GET;

public interface GetAreaListService {
    @GET("/getAreaList.php")
    void getAreas(Callback<AreaDo> resp);
}
