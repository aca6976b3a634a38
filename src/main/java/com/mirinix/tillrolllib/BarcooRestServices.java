/*
 * Declares one asynchronous Retrofit GET to the Barcoo search path, with query parameters taken
 * from a map and the raw response returned.
 */
package com.mirinix.tillrolllib;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * REST interface for Barcoo.
 */
interface BarcooRestServices {

    @GET(ApiConstants.API_BARCOO_SEARCH)
    void getProductFromBarcode(@QueryMap Map<String, String> params, Callback<Response> callback);
}
