/*
 * Maps a user opt-in record to XML with Simple XML. The three setters fill the required elements
 * hhid, opt-in-time and opt-in-text, and the text is written as a CDATA section.
 */
package com.mirinix.tillrolllib;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "user-opt-in")
class TermsXmlDataModel {

    @Element(name = "hhid", required = true)
	private String hhId;

	@Element(name = "opt-in-time", required = true)
	private String optInDate;

	@Element(data = true, name = "opt-in-text", required = true)
	private String optInText;

	public void setHhId(String hhId) {
		this.hhId = hhId;
	}

	public void setOptInDate(String optInDate) {
		this.optInDate = optInDate;
	}

	public void setOptInText(String optInText) {
		this.optInText = optInText;
	}
}
