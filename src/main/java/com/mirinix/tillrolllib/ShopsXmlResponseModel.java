/*
 * Models a root element with Type and Version attributes and two wrapped lists, Shops and
 * OrderTypes, read with Simple XML. Each part is optional, so any getter returns null when the XML
 * lacks it. Order types have no setter and are filled when the XML is read.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Gfk")
class ShopsXmlResponseModel {
    @Attribute(name = "Type", required = false)
    private String type;
    @Attribute(name = "Version", required = false)
    private String version;
    @ElementList(name = "Shops", required = false)
    private ArrayList<ShopResponseObject> shops;
    @ElementList(name = "OrderTypes", required = false)
    private ArrayList<OrderTypeResponseObject> orderTypes;

    public ArrayList<OrderTypeResponseObject> getOrderTypes() {
        return orderTypes;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<ShopResponseObject> getShops() {
        return shops;
    }

    public void setShops(ArrayList<ShopResponseObject> shops) {
        this.shops = shops;
    }
}
