package com.mirinix.tillrolllib;

import com.google.gson.annotations.SerializedName;

/**
 * Update descriptor from the upload server: the resources that it holds for the household.
 */
class GetUpdateDescriptorResponseModel {

    /**
     * Filled from the top-level "resources" array; it is null if that key is missing.
     */
    @SerializedName(ApiConstants.PARAM_RESOURCES)
    private ResourceResponseObject[] resources;

    public ResourceResponseObject[] getResources() {
        return resources;
    }

    public void setResources(ResourceResponseObject[] resources) {
        this.resources = resources;
    }
}
