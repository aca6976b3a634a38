/*
 * Holds the Answers and Lists element lists that Simple XML parses from a response; both are
 * optional, so an absent element leaves its list null rather than empty.
 */
package com.mirinix.tillrolllib;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;

class IndividualsResponseObject {

	@ElementList(name = "Answers", required = false)
	private ArrayList<AnswerResponseObject> answers;

	@ElementList(name = "Lists", required = false)
	private ArrayList<ListResponseObject> userLists;

	public ArrayList<AnswerResponseObject> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<AnswerResponseObject> answers) {
		this.answers = answers;
	}

	public ArrayList<ListResponseObject> getUserLists() {
		return userLists;
	}

	public void setUserLists(ArrayList<ListResponseObject> userLists) {
		this.userLists = userLists;
	}

}
