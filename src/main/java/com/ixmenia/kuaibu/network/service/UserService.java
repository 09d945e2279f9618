/*
 * Retrofit GET of user data and POST to postFriend.php, both sending maps as query parameters.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.UserDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface UserService {

    @GET("/getUser.php")
    void getUser(@QueryMap Map<String, String> params, Callback<UserDo> resp);

    /**
     * Unlike the GET above, the reply here is parsed only as BaseDo.
     */
    @POST("/postFriend.php")
    void postFriend(@QueryMap Map<String,String>params,Callback<BaseDo> resp);
}
