/*
 * Gson model for Barcoo's JSON reply; the top-level "response" key fills a
 * BarcooSearchResponseObject, which stays null when that key is missing.
 */
package com.mirinix.tillrolllib;

import com.google.gson.annotations.SerializedName;

/**
 * Server response from barcoo servers.
 */
class BarcooSearchResponseModel {

    @SerializedName(ApiConstants.PARAM_RESPONSE)
    private BarcooSearchResponseObject response;

    public BarcooSearchResponseObject getResponse() {
        return response;
    }

    public void setResponse(BarcooSearchResponseObject response) {
        this.response = response;
    }
}
