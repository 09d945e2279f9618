/*
 * Two Retrofit multipart POSTs to the same upload.php endpoint, differing only in how the files
 * part is supplied.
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
import retrofit.mime.TypedFile;

public interface UploadImageService {
    /**
     * Sends the app's FileTypedByte as the files part.
     */
    @Multipart
    @POST("/upload.php")
    void uploadFile(@Part("files") FileTypedByte file,
                    @QueryMap Map<String, String> params,
                    Callback<UploadDo> resp);
    /**
     * Sends a Retrofit TypedFile, backed by a File, under the same part name.
     */
    @Multipart
    @POST("/upload.php")
    void uploadByTypeFile(@Part("files") TypedFile file,
                          @QueryMap Map<String, String> params,
                          Callback<UploadDo> resp);
}
