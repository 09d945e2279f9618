/*
 * Retrofit POST with no parameters or body fields, answered asynchronously with HotTagDo.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.HotTagDo;

import retrofit.Callback;
import retrofit.http.POST;

public interface GetTitleTagService {
    @POST("/getTitleTag.php")
    void getTitleTag(Callback<HotTagDo> resp);
}
