/*
 * Retrofit GET of the address list, with the map sent as query parameters and the parsed AddressDo
 * delivered to the callback.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.address.AddressDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface GetAddressListService {
    @GET("/getAddressList.php")
    void getAddressList(@QueryMap Map<String, String> params,Callback<AddressDo> resp);
}
