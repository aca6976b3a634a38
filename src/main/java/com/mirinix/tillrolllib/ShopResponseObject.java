package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One shop of shops.shp. Every element is optional, so a missing one leaves its field null; the
 * barcode list is null when the shop has no Barcodes element.
 */
@Root(name = ApiConstants.PARAM_XML_SHOP)
class ShopResponseObject {

    @Element(name = ApiConstants.PARAM_XML_SHOP_DISPLAY_NAME, required = false)
    private String name;

    @Element(name = ApiConstants.PARAM_XML_SHOP_OUTPUT_NAME, required = false)
    private String outputName;

    @Element(name = ApiConstants.PARAM_XML_SHOP_PREFIX, required = false)
    private String prefix;

    @Element(name = ApiConstants.PARAM_XML_SHOP_TYPE, required = false)
    private String shopType;

    @Element(name = ApiConstants.PARAM_XML_SHOP_CATEGORY, required = false)
    private String category;

    @ElementList(name = ApiConstants.PARAM_XML_GFK_BARCODES, entry = "Barcode", required = false)
    private ArrayList<BarcodeResponseObject> barcodes;

    public String getName() {
        return name;
    }

    public String getOutputName() {
        return outputName;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getShopType() {
        return shopType;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<BarcodeResponseObject> getBarcodes() {
        return barcodes;
    }

    /**
     * A barcode type that the shop permits, e.g. "ean13", from the Type attribute.
     */
    static class BarcodeResponseObject {

        @Attribute(name = ApiConstants.PARAM_XML_GFK_TYPE, required = false)
        private String type;

        public String getType() {
            return type;
        }
    }
}
