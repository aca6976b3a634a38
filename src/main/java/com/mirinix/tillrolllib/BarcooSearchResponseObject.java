/*
 * Gson model for the body of a Barcoo search: the numFound hit count and the docs array of
 * results. When a key is missing, numberFound stays 0 and docs stays null.
 */
package com.mirinix.tillrolllib;

import com.google.gson.annotations.SerializedName;

/**
 * Barcoo search response object.
 */
class BarcooSearchResponseObject {

    @SerializedName(ApiConstants.PARAM_NUMBER_FOUND)
    private int numberFound;

    /**
     * Gson fills this from the docs array; an empty array gives a zero-length array, not null.
     */
    @SerializedName(ApiConstants.PARAM_DOCS)
    private BarcooDocsResponseObject[] docs;

    public int getNumberFound() {
        return numberFound;
    }

    public void setNumberFound(int numberFound) {
        this.numberFound = numberFound;
    }

    public BarcooDocsResponseObject[] getDocs() {
        return docs;
    }

    public void setDocs(BarcooDocsResponseObject[] docs) {
        this.docs = docs;
    }
}
