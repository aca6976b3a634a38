package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * One answered usage question of an article: its id, and one Item per answer value.
 */
class QuestionXmlResponseObject {

    @Attribute(name = ApiConstants.PARAM_ID, required = false)
    private String id;

    /**
     * Inline list: Item elements sit directly under Question with no wrapper element.
     */
    @ElementList(inline = true, entry = ApiConstants.PARAM_XML_ITEM, required = false)
    private ArrayList<ItemObject> question;

    public void setId(String id) {
        this.id = id;
    }

    public void setQuestion(ArrayList<ItemObject> question) {
        this.question = question;
    }
}
