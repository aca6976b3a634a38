/*
 * Built with setters and written by Simple XML into the SendData upload; nothing here is read
 * back. The Order annotation puts the child elements in its listed sequence, whatever order the
 * fields are declared in. Simple matches those names against the element names these constants
 * give, so renaming a constant means updating the Order list as well.
 */
package com.mirinix.tillrolllib;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * A period without purchases, written under the NonPurchase element of SendData.
 */
@Order(elements = {"DateTime", "FromDate", "ToDate", "Type", "DeviceID", "HouseholdNumber"})
class NonPurchaseResponseObject {

    // Every element is optional, so a field left null is left out of the written XML.
    @Element(name = ApiConstants.PARAM_XML_DATETIME, required = false)
    private String dateTime;
    @Element(name = ApiConstants.PARAM_XML_FROM_DATE, required = false)
    private String fromDate;
    @Element(name = ApiConstants.PARAM_XML_TO_DATE, required = false)
    private String toDate;
    // The reason, e.g. "Illness" or "Vacation".
    @Element(name = ApiConstants.PARAM_XML_GFK_TYPE, required = false)
    private String type;
    @Element(name = ApiConstants.PARAM_XML_DEVICEID, required = false)
    private String deviceId;
    @Element(name = ApiConstants.PARAM_XML_HHID, required = false)
    private String hhId;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setHhId(String hhId) {
        this.hhId = hhId;
    }
}
