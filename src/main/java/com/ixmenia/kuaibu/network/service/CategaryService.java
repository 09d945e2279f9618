/*
 * Retrofit interface with two forms of the same category GET call.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.CategoryDo;

import retrofit.Callback;
import retrofit.http.GET;

public interface CategaryService {

    @GET("/getCategory.php")
    void getCategary(Callback<CategoryDo> resp);

    /**
     * Returns the parsed body directly, blocking the calling thread until it arrives.
     */
    @GET("/getCategory.php")
    CategoryDo getCategary();
}
