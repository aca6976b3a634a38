package com.mirinix.tillrolllib.DataModel;

/**
 * SQLite database data object model class for order type table: the value sent to the server and the text shown.
 */
public class OrderTypeDbData {

	private String value;

	private String text;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
