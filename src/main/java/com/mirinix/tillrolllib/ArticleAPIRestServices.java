/*
 * Declares one asynchronous Retrofit GET to the article API's root path, with query parameters
 * taken from a map and the raw response returned.
 */
package com.mirinix.tillrolllib;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

/**
 * REST interface for the article API.
 */
interface ArticleAPIRestServices {

    @GET(ApiConstants.API_ARTICLE_SEARCH)
    void getProductFromArticleAPI(@QueryMap Map<String, String> params, Callback<Response> callback);
}
