package com.mirinix.tillrolllib;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * One receipt image of the Bons list: the text is the image name; "highres" entries also carry
 * the orientation and the forced flag as attributes. Null attributes are not written.
 */
class BonObject {

    @Attribute(name = ApiConstants.PARAM_XML_GFK_TYPE, required = false)
    private String type;

    @Attribute(name = ApiConstants.PARAM_XML_ORIENTATION, required = false)
    private String orientation;

    @Attribute(name = ApiConstants.PARAM_XML_FORCED, required = false)
    private String forced;

    @Text(required = false)
    private String text;

    public void setType(String type) {
        this.type = type;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setForced(String forced) {
        this.forced = forced;
    }

    public void setText(String text) {
        this.text = text;
    }
}
