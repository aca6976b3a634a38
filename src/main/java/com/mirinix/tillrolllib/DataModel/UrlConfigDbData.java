package com.mirinix.tillrolllib.DataModel;

/**
 * SQLite database data object model class for url config table. A row that is not found is an empty object: type and value null, not hidden.
 */
public class UrlConfigDbData {

	private String type;

	private String value;

	private boolean hidden;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
