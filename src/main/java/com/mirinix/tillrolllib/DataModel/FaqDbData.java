package com.mirinix.tillrolllib.DataModel;

/**
 * SQLite database data object model class for the FAQ table: one question and its answer.
 */
public class FaqDbData {

	private String question;

	private String answer;

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
