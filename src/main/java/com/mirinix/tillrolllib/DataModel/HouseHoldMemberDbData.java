package com.mirinix.tillrolllib.DataModel;

/**
 * SQLite database data object model class for household member table. The value is the person id, as the usage answers read it.
 */
public class HouseHoldMemberDbData {

	private String displayName;

	private String personId;

	private String listName;

	private String answerId;

	private String value;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getListName() {
		return listName;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
