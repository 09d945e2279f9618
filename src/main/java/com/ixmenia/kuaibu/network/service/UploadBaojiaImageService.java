/*
 * Retrofit multipart POST to upload_price_image.php: the FileTypedByte goes in the cardImage part,
 * the map in the query string.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.FileTypedByte;
import com.ixmenia.kuaibu.models.UploadDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.QueryMap;

/** 
 * <p>Description: 上传报价图片接口</p>
 */

public interface UploadBaojiaImageService {
    @Multipart
    @POST("/upload_price_image.php")
    void uploadFile(@Part("cardImage") FileTypedByte file,
                    @QueryMap Map<String, String> params,
                    Callback<UploadDo> resp);
}
