package com.mirinix.tillrolllib;

import com.google.gson.annotations.SerializedName;

/**
 * One document of a Barcoo search result.
 */
class BarcooDocsResponseObject {

    @SerializedName(ApiConstants.PARAM_TITLE)
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
