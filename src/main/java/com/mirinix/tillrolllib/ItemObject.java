package com.mirinix.tillrolllib;

import org.simpleframework.xml.Text;

/**
 * One answer value of a usage question, written as the element's text.
 */
class ItemObject {

    @Text(required = false)
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
