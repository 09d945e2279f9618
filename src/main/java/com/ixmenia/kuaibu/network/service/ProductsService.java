/*
 * Retrofit interface for mall list and detail GETs plus a favorite POST, all async with query
 * maps.
 */
package com.ixmenia.kuaibu.network.service;

import com.ixmenia.kuaibu.models.BaseDo;
import com.ixmenia.kuaibu.models.product.ProductDo;
import com.ixmenia.kuaibu.models.supply.SupplyItemDo;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.QueryMap;

public interface ProductsService {

    /**
     * The same path TopCategoryService calls, parsed here as SupplyItemDo instead.
     */
    @GET("/getMallList.php")
    void getMallList(@QueryMap Map<String, String> params, Callback<SupplyItemDo> resp);

    @GET("/getMallDetail.php")
    void getProductDetails(@QueryMap Map<String,String> params, Callback<ProductDo> resp);

    /**
     * Same path and signature as PostFavoriteService.postFavorite.
     */
    @POST("/postFavorite.php")
    void postFavorite(@QueryMap Map<String,String> params,Callback<BaseDo> resp);
}
