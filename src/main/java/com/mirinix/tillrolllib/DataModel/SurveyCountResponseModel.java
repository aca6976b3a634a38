/*
 * Holds one SurveyCountResponse, exposed through a plain getter and setter; nothing is computed or
 * checked here.
 */
package com.mirinix.tillrolllib.DataModel;

/**
 * Object model Class for Survey count.
 */
public class SurveyCountResponseModel {

    private SurveyCountResponse response;

    public SurveyCountResponse getResponse() {
        return response;
    }

    public void setResponse(SurveyCountResponse response) {
        this.response = response;
    }

}
