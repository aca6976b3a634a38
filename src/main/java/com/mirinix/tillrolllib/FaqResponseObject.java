/*
 * Simple XML binding for one Item element; both children are optional, so a missing one leaves its
 * getter returning null.
 */
package com.mirinix.tillrolllib;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Item")
class FaqResponseObject {

    @Element(name = "Question", required = false)
    private String question;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    @Element(name = "Answer", required = false)
    private String answer;
}
