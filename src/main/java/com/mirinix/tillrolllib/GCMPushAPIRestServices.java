/*
 * Retrofit interface that posts a string map as the body to the root path, delivering the raw
 * Response asynchronously.
 */
package com.mirinix.tillrolllib;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;

interface GCMPushAPIRestServices {

    @POST("/")
    void getUpdateGCMpushAPI(@Body Map<String, String> map, Callback<Response> callback);

}
