/*
 * Declares the Retrofit endpoints for the gallery: a GET for one item with its id in the path, and
 * a form-encoded POST that sends the request parameters as fields and returns a list of items,
 * each wrapped in ApiResponse.
 */
package com.evririo.lockscreen.plugins.startergallery.data;

import com.evririo.lockscreen.plugins.startergallery.model.ApiRequest;
import com.evririo.lockscreen.plugins.startergallery.model.ApiResponse;
import com.evririo.lockscreen.plugins.startergallery.model.GalleryItem;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

interface GalleryApi {

    @GET("items/id/{id}")
    Call<ApiResponse<GalleryItem>> fetchItem(@Path("id") String itemId);

    @FormUrlEncoded
    @POST("items/all")
    Call<ApiResponse<List<GalleryItem>>> fetchItems(@FieldMap ApiRequest parameters);
}
