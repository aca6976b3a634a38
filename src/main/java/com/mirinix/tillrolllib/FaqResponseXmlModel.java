/*
 * Root binding for a Gfk XML document: optional Type and Version attributes plus Item entries
 * listed inline under the root. Because the list is not required, a document with no Item leaves
 * getFaqs returning null.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Gfk")
class FaqResponseXmlModel {


    @Attribute(name = "Type", required = false)

    private String type;

    public String getType() {
        return type;
    }
    public String getVersion() {
        return version;
    }
    public ArrayList<FaqResponseObject> getFaqs() {
        return faqs;
    }

    @Attribute(name = "Version", required = false)
    private String version;

    @ElementList(inline = true, required = false)
    private ArrayList<FaqResponseObject> faqs;
}
