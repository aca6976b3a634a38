/*
 * Declares the upload service calls that Retrofit turns into HTTP requests against the /scannerui
 * endpoint set up in RestClient.getRestService. Every method is asynchronous: it returns at once,
 * and the Callback later gets the raw Response or the error. Each method takes its query string
 * from the params map, so an entry key=value becomes ?key=value on the path.
 */
package com.mirinix.tillrolllib;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.QueryMap;
import retrofit.mime.TypedInput;

interface RestServices {

    @GET("/DoConnect")
    void getComId(@QueryMap Map<String, String> params, Callback<Response> callback);

    @GET("/DoDisconnect")
    void doDisconnect(@QueryMap Map<String, String> params, Callback<Response> callback);

    @GET("/GetUpdateDescriptor")
    void getUpdateResources(@QueryMap Map<String, String> params, Callback<Response> callback);

    @GET("/GetResource")
    void getResource(@QueryMap Map<String, String> params, Callback<Response> callback);

    @Headers("Content-Type:application/xml")
    @POST("/SendData")
    void submitShopRun(@QueryMap Map<String, String> params, @Body TypedInput typedInput, Callback<Response> callback);

    /**
     * No fixed Content-Type is declared, so the type sent comes from the TypedInput passed in.
     */
    @POST("/SendImage")
    void submitImage(@QueryMap Map<String, String> params, @Body TypedInput typedInput, Callback<Response> callback);

    @Headers("Content-Type:application/xml")
    @POST("/SendBinary")
    void submitTerms(@QueryMap Map<String, String> params, @Body TypedInput typedInput, Callback<Response> callback);

}
