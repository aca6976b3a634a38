package com.mirinix.tillrolllib.DataModel;

/**
 * Object model Class for the survey counter's response: the number of open surveys.
 */
public class SurveyCountResponse {

    /**
     * Filled from the "count" key; a missing key leaves 0.
     */
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
