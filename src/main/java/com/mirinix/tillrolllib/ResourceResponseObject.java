/*
 * Gson fills each field by reflection from the JSON key in its SerializedName, and a key missing
 * from the response leaves that field null. The setters let code build or change a resource
 * without parsing one.
 */
package com.mirinix.tillrolllib;

import com.google.gson.annotations.SerializedName;

/**
 * One resource of the update descriptor. All values are kept as the server sends them.
 */
class ResourceResponseObject {

    @SerializedName(ApiConstants.PARAM_NAME)
    private String name;

    @SerializedName(ApiConstants.PARAM_GROUP)
    private String group;

    @SerializedName(ApiConstants.PARAM_VERSION)
    private String version;

    /**
     * Checksum and version stay strings, so nothing here parses or normalises them; for example
     * "2" and "02" remain different values.
     */
    @SerializedName(ApiConstants.PARAM_CHECKSUM)
    private String checksum;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
}
