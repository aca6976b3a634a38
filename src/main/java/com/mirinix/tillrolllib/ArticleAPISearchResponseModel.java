/*
 * Gson model for the article API's JSON reply; the top-level "response" key fills an
 * ArticleAPISearchResponseObject, which stays null when that key is absent.
 */
package com.mirinix.tillrolllib;

import com.google.gson.annotations.SerializedName;

/**
 * Article API search response model.
 */
class ArticleAPISearchResponseModel {

    @SerializedName(ApiConstants.PARAM_RESPONSE)
    private ArticleAPISearchResponseObject response;

    public ArticleAPISearchResponseObject getResponse() {
        return response;
    }

    public void setResponse(ArticleAPISearchResponseObject response) {
        this.response = response;
    }
}
