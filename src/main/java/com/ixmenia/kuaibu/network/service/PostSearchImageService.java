/*
 * Retrofit multipart POST that sends a file as the image part and the map as query parameters,
 * returning SearchImageDo by callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.SearchImageDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public interface PostSearchImageService {
    @Multipart
    @POST("/searchImage.php")
    void searchImage( @Part("image") TypedFile file,
                      @QueryMap Map<String,String>params,
                      Callback<SearchImageDo> callback);
}
