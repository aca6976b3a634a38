package com.mirinix.tillrolllib;

import org.simpleframework.xml.Attribute;

/**
 * A reference from a list to an answer, by its AnswerId attribute.
 */
class AnswerReferenceResponseObject {

    @Attribute(name = ApiConstants.PARAM_XML_ANSWER_ID, required = false)
    private String answerId;

    public String getAnswerId() {
        return answerId;
    }
}
