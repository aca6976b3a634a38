/*
 * Simple XML mapping for a block of receipts: a required Count attribute plus Bon elements that
 * sit directly inside the parent, with no wrapper element. Count and the list are read separately,
 * so nothing here checks that Count equals the list size.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

class BonsResponseObject {

    @Attribute(name = ApiConstants.PARAM_XML_COUNT)
    private int count;

    @ElementList(inline = true, entry = ApiConstants.PARAM_XML_BON)
    private ArrayList<BonObject> bons;

    public ArrayList<BonObject> getBons() {
        return bons;
    }

    public void setBons(ArrayList<BonObject> bons) {
        this.bons = bons;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
