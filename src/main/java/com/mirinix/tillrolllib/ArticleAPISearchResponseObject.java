package com.mirinix.tillrolllib;

import com.google.gson.annotations.SerializedName;

/**
 * Article API search response object. Unlike Barcoo, the title sits directly in the response.
 */
class ArticleAPISearchResponseObject {

    /**
     * A missing numFound leaves this at 0.
     */
    @SerializedName(ApiConstants.PARAM_NUMBER_FOUND)
    private int numberFound;

    @SerializedName(ApiConstants.PARAM_TITLE)
    private String title;

    public int getNumberFound() {
        return numberFound;
    }

    public void setNumberFound(int numberFound) {
        this.numberFound = numberFound;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
