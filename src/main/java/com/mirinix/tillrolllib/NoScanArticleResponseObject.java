package com.mirinix.tillrolllib;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One fresh-produce article of noncode.xml. Missing elements leave their field null.
 */
@Root(name = ApiConstants.PARAM_XML_ARTICLE)
class NoScanArticleResponseObject {

    @Element(name = ApiConstants.PARAM_XML_CODE, required = false)
    private String code;

    @Element(name = ApiConstants.PARAM_XML_TEXT, required = false)
    private String text;

    // The name of the drawable that shows the article.
    @Element(name = ApiConstants.PARAM_XML_ICON, required = false)
    private String icon;

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getIcon() {
        return icon;
    }
}
