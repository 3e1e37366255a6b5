package com.cyvevex.identikey.controller.administration.handler.digipass;

/**
 * A Digipass search parameters container.
 * 
 * It is used by {@link DigipassHandler#search} operation to wrap up the criteria.
 */
public class DigipassSearchParams {

	/** A 3-choice assignation status criteria parameter.
	 * <ul>	
	 * <li> The <code>Either</code> constant means that the assignation status is not relevant for a search.
	 * <li> The <code>Yes</code> constant means that the assignation status is relevant for a search and means that the Digipass is assigned.
	 * <li> The <code>No</code> constant means that the assignation status is relevant for a search and means that the Digipass is not assigned.
	 * </ul>
	 */
	public static enum SearchChoice {Either, Yes, No};

	/**
	 * The domain.
	 */
	private String m_domain;

	/**
	 * The organizational unit.
	 */
	private String m_organizationalUnit;

	/**
	 * The serial number.
	 */
	private String m_serialNumber;

	/**
	 * The to serial number.
	 */
	private String m_toSerialNumber;

	/**
	 * The description.
	 */
	private String m_description;

	/**
	 * The Digipass type.
	 */
	private String m_digipassType;

	/**
	 * The application name.
	 */
	private String m_applicationName;

	/**
	 * The application type.
	 */
	private String m_applicationType;

	/**
	 * The assignation status.
	 */
	private SearchChoice m_assigStatus = SearchChoice.Either;

	/**
	 * Returns the domain.
	 * @return The domain.
	 */
	public String getDomain()
	{
		// DigipassHandler.search treats null and an empty string alike, as no criterion, for this
		// and every other string field here.
		return m_domain;
	}

	/**
	 * Sets the domain
	 * @param _domain The domain.
	 */
	public void setDomain(String _domain)
	{
		this.m_domain = _domain;
	}

	/**
	 * Returns the organizational unit.
	 * @return The organizational unit.
	 */
	public String getOrganizationalUnit()
	{
		return m_organizationalUnit;
	}

	/**
	 * Sets the organizational unit.
	 * @param _organizationalUnit The organizational unit.
	 */
	public void setOrganizationalUnit(String _organizationalUnit)
	{
		this.m_organizationalUnit = _organizationalUnit;
	}

	/**
	 * Returns the serial number.
	 * @return The serial number.
	 */
	public String getSerialNumber() {
		return m_serialNumber;
	}

	/**
	 * Sets the serial number.
	 * 
	 * If only the initial serial number is passed, the search will look
	 * for the sole Digipass with this initial serial number.
	 * 
	 * If both the initial serial number and the final serial number are passed,
	 * the search will look for all the Digipasses in the range between these two serial numbers.
	 * 
	 * @param _serialNumber The serial number.
	 */
	public void setSerialNumber(String _serialNumber) {
		// No ordering check is made against the to serial number. Both values are passed to the
		// search as given.
		m_serialNumber = _serialNumber;
	}

	/**
	 * Returns the to serial number.
	 * @return The to serial number.
	 */
	public String getToSerialNumber() {
		return m_toSerialNumber;
	}

	/**
	 * Sets the to serial number.
	 * 
	 * If only the initial serial number is passed, the search will look
	 * for the sole Digipass with this initial serial number.
	 * 
	 * If both the initial serial number and the final serial number are passed,
	 * the search will look for all the Digipasses in the range between these two serial numbers.
	 * 
	 * @param _toSerialNumber The to serial number.
	 */
	public void setToSerialNumber(String _toSerialNumber) {
		// Set without a serial number, this value is still sent to the search as a criterion on
		// its own.
		m_toSerialNumber = _toSerialNumber;
	}

	/**
	 * Returns the Digipass description.
	 * @return The Digipass description.
	 */
	public String getDPDescription() {
		// The backing field is m_description, but search reads it only through this getter and
		// sets it as the Digipass description.
		return m_description;
	}

	/**
	 * Sets the Digipass description.
	 * @param _description The Digipass description.
	 */
	public void setDPDescription(String _description) {
		m_description = _description;
	}
	
	/**
	 * Returns the Digipass type.
	 * @return The Digipass type.
	 */
	public String getDigipassType() {
		return m_digipassType;
	}

	/**
	 * Sets the Digipass type.
	 * @param _digipassType The Digipass type.
	 */
	public void setDigipassType(String _digipassType) {
		m_digipassType = _digipassType;
	}

	/**
	 * Returns the application name.
	 * @return The application name.
	 */
	public String getApplicationName() {
		// Search places this value in the Digipass's active application names, not in a plain
		// application name field.
		return m_applicationName;
	}

	/**
	 * Sets the application name.
	 * @param _applicationName The application name.
	 */
	public void setApplicationName(String _applicationName) {
		m_applicationName = _applicationName;
	}

	/**
	 * Returns the application type.
	 * @return The application type.
	 */
	public String getApplicationType() {
		// Search places this value in the Digipass's active application types.
		return m_applicationType;
	}

	/**
	 * Sets the application type.
	 * @param _applicationType The application type.
	 */
	public void setApplicationType(String _applicationType) {
		m_applicationType = _applicationType;
	}

	/**
	 * Returns the assignation status.
	 * <p>
	 * The <code>Either</code> assignation status means that this parameter should not be considered as criteria for the search.
	 * The <code>Yes</code> assignation status means that this parameter should be considered as criteria for the search
	 * meaning only the assigned Digipasses should be returned.
	 * The <code>No</code> assignation status means that this parameter should be considered as criteria for the search
	 * meaning only the unassigned Digipasses should be returned.
	 * </p>
	 * @return The assignation status.
	 */
	public SearchChoice getAssignStatus() {
		// Starts as Either, so a search that never calls setAssignStatus adds no assignment status
		// criterion.
		return m_assigStatus;
	}

	/**
	 * Sets the assignation status.
	 * <p>
	 * Default value is <code>Either</code>.
	 * </p>
	 * @param _assigStatus The assignation status.
	 */
	public void setAssignStatus(SearchChoice _assigStatus) {
		// Null is accepted here. Search then treats it like No and asks for unassigned Digipasses.
		this.m_assigStatus = _assigStatus;
	}

}
