/*
 * Declares two Retrofit GET calls to the service's base path, one sending a query map and one with
 * no parameters, each answering through a raw Response callback.
 */
package com.mirinix.tillrolllib;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

interface SurveyCounterRestServices {
    @GET("/")
    void updateFCMTokenOnServer(@QueryMap Map<String, String> params, Callback<Response> cb);

    @GET("/")
    void getSurveyCountFromDynamicUrl(Callback<Response> cb);
}
