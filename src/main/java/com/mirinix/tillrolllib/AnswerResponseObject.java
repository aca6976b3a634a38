package com.mirinix.tillrolllib;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Text;

/**
 * One answer of the household: id and value from attributes, the display text from the element
 * content; any of them may be null.
 */
class AnswerResponseObject {

    @Attribute(name = ApiConstants.PARAM_XML_ANSWER_ID, required = false)
    private String answerId;

    @Attribute(name = ApiConstants.PARAM_XML_VALUE, required = false)
    private String value;

    @Text(required = false)
    private String text;

    public String getAnswerId() {
        return answerId;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
