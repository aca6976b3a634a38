/*
 * Retrofit Endpoint whose URL is set at run time through setUrl, so the same service can be
 * pointed at different hosts. Until a URL is set, getUrl throws IllegalStateException and getName
 * returns null.
 */
package com.mirinix.tillrolllib;

import retrofit.Endpoint;

/**
 * Change endpoint through this class.
 */
public final class ArticleUrlEndpoint implements Endpoint {

    private String mUrl;

    public void setUrl(String url) {
        this.mUrl = url;
    }

    @Override
    public String getName() {
        return mUrl;
    }

    @Override
    public String getUrl() {
        if (mUrl == null) {
            throw new IllegalStateException("Illegal URL.");
        }
        return mUrl;
    }
}
