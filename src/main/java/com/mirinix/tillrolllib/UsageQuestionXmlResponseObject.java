/*
 * Maps inline Question elements onto QuestionXmlResponseObject entries for the XML reader.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

public class UsageQuestionXmlResponseObject {

	/**
	 * With no wrapper element, and required false, an absent list leaves this field null.
	 */
	@ElementList(entry = "Question", required = false, inline = true)
	private ArrayList<QuestionXmlResponseObject> question;

	public ArrayList<QuestionXmlResponseObject> getQuestion() {
		return question;
	}

	public void setQuestion(ArrayList<QuestionXmlResponseObject> question) {
		this.question = question;
	}



}
