package com.mirinix.tillrolllib.DataModel;

/**
 * SQLite database data object model class for household table.
 */
public class HouseholdDbData {

	/**
	 * Plain holder for one household row. No field is validated, and each stays null until it is
	 * set.
	 */
	private String hhId;

	private String country;

	private String serverEnvironment;

	/**
	 * Get household Id
	 * 
	 * @return Household Id
	 */
	public String getHhId() {
		return hhId;
	}

	/**
	 * Set household Id
	 * 
	 * @param hhId
	 *            Household Id
	 */
	public void setHhId(String hhId) {
		this.hhId = hhId;
	}

	/**
	 * Get Country
	 *
	 * @return Country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * Set Country
	 *
	 * @param country
	 * 			  Country
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Get Server environment
	 *
	 * @return Server environment
	 */
	public String getServerEnvironment() {
		return serverEnvironment;
	}

	/**
	 * Set Server environment
	 *
	 * @param serverEnvironment
	 * 			  Server environment
	 */
	public void setServerEnvironment(String serverEnvironment) {
		this.serverEnvironment = serverEnvironment;
	}
}
