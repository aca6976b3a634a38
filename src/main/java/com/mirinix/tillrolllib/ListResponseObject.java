package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * A named list of the household (e.g. List_Kaeufer) with references to its answers.
 */
class ListResponseObject {

    @Attribute(name = ApiConstants.PARAM_XML_NAME, required = false)
    private String name;

    /**
     * Inline list: AnswerReference elements sit directly under List with no wrapper element.
     */
    @ElementList(inline = true, entry = ApiConstants.PARAM_XML_ANSWER_REFERENCE, required = false)
    private ArrayList<AnswerReferenceResponseObject> answerReferences;

    public String getName() {
        return name;
    }

    public ArrayList<AnswerReferenceResponseObject> getAnswerReferences() {
        return answerReferences;
    }
}
