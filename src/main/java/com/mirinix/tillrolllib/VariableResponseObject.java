package com.mirinix.tillrolllib;

import org.simpleframework.xml.Attribute;

/**
 * One URL-config variable: name and value come from attributes; either may be null.
 */
class VariableResponseObject {

    @Attribute(name = ApiConstants.PARAM_XML_NAME, required = false)
    private String name;

    @Attribute(name = ApiConstants.PARAM_XML_VALUE, required = false)
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
