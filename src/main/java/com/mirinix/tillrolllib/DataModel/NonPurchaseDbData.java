package com.mirinix.tillrolllib.DataModel;

/**
 * SQLite database data object model class for non purchase table: a period without purchases and its reason.
 */
public class NonPurchaseDbData {

	private String fromDate;

	private String toDate;

	private String reason;

	private String shopRunId;

	public String getFromDate() {
		return fromDate;
	}

	public void setFromDate(String fromDate) {
		this.fromDate = fromDate;
	}

	public String getToDate() {
		return toDate;
	}

	public void setToDate(String toDate) {
		this.toDate = toDate;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getShopRunId() {
		return shopRunId;
	}

	public void setShopRunId(String shopRunId) {
		this.shopRunId = shopRunId;
	}
}
