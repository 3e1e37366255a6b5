package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.provisioningtypes.ProvisioningAttribute;
import com.cyvevex.identikeyserver.identikeytypes.provisioningtypes.ProvisioningAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.provisioningtypes.ProvisioningAttributeSet;

import java.util.List;

/**
 * Wrapper class for provisioning attribute set.
 */
public class Provisioning extends ProvisioningAttributeSet {
	/**
	 * Default constructor which initializes the List of ProvisioningAttribute.
	 */
	public Provisioning() {
		// The returned list is discarded. The call is kept only for the getter's effect of putting
		// the attributes list in place.
		getAttributes();
	}

	/**
	 * Constructor which instantiates the List of Provisioning Attributes.
	 * 
	 * @param pas The List<ProvisioningAttribute> to associate with this attribute set.
	 */
	public Provisioning(List<ProvisioningAttribute> pas) {
		// The list is kept by reference, not copied. set() removes from it and appends to it, so
		// the caller's list changes with every setter call.
		attributes = pas;
	}
	
	/**
	 * This method is used to retrieve the value of the requested attribute field
	 * 
	 * @param paide ProvisioningAttributeIDEnum from which to retrieve the value.
	 * @return A reference to the value of the specified field.
	 */
	private Object get(ProvisioningAttributeIDEnum paide) {
		// The first attribute with a matching ID wins. Later duplicates are never read.
		for (ProvisioningAttribute pa : getAttributes()) {
			if (pa.getAttributeID() == paide) {
				// isNull() returns a Boolean and is null-checked before unboxing. An attribute
				// flagged as null returns null whatever its value, the same result as a missing
				// attribute.
				if (pa.getAttributeOptions() != null && pa.getAttributeOptions().isNull() != null && pa.getAttributeOptions().isNull() == true) {
					return null;
				}
				return pa.getValue();
			}
		}
		return null;
	}
	
	/**
	 * This method is used to set the value of the requested attribute field.
	 * 
	 * @param paide ProvisioningAttributeIDEnum of the field to set.
	 * @param value New value for this field.
	 */
	private void set(ProvisioningAttributeIDEnum paide, Object value) {
		// A new attribute is built without options, so any options on the entry it replaces are
		// lost.
		ProvisioningAttribute pa = new ProvisioningAttribute();
		pa.setAttributeID(paide);
		pa.setValue(value);
		// getAttributes() in the loop condition runs before the attributes field is used directly.
		// Only the first entry with this ID is removed, and the break means the index shift from
		// remove() is never observed.
		for (int i = 0; i < getAttributes().size(); i++) {
			if (attributes.get(i).getAttributeID() == paide) {
				attributes.remove(i);
				break;
			}
		}
		// The entry is always appended, so setting a field moves it to the end of the list.
		attributes.add(pa);
	}
	
	/**
	 * Gets the user ID of the username associated with this attribute.
	 * 
	 * @return The user ID of this attribute.
	 */
	public String getUserID() {
		// Every getter casts to String, so a non-String value in the list throws
		// ClassCastException.
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_USERID);
	}
	
	public void setUserID(String userID) {
		set(ProvisioningAttributeIDEnum.PROVFLD_USERID, userID);
	}
	
	/**
	 * Gets the Domain for Username attribute field.
	 * 
	 * @return Domain of the username.
	 */
	public String getDomain() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_DOMAIN);
	}
	
	/**
	 * Sets the Domain for Username attribute field.
	 * 
	 * @param domain Domain of username to set.
	 */
	public void setDomain(String domain) {
		set(ProvisioningAttributeIDEnum.PROVFLD_DOMAIN, domain);
	}
	
	public String getOrganizationalUnit() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_ORGANIZATIONAL_UNIT);
	}
	
	public void setOrganizationalUnit(String unit) {
		set(ProvisioningAttributeIDEnum.PROVFLD_ORGANIZATIONAL_UNIT, unit);
	}
	
	public String getStaticPassword() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_STATIC_PASSWORD);
	}
	
	public void setStaticPassword(String staticPassword) {
		set(ProvisioningAttributeIDEnum.PROVFLD_STATIC_PASSWORD, staticPassword);
	}
	
	public String getAlea() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_ALEA);
	}
	
	public void setAlea(String alea) {
		set(ProvisioningAttributeIDEnum.PROVFLD_ALEA, alea);
	}
	
	public String getComponentType() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_COMPONENT_TYPE);
	}
	
	public void setComponentType(String componentType) {
		set(ProvisioningAttributeIDEnum.PROVFLD_COMPONENT_TYPE, componentType);
	}
	
	public String getSerialNumber() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_SERIAL_NO);
	}
	
	public void setSerialNumber(String serialNumber) {
		set(ProvisioningAttributeIDEnum.PROVFLD_SERIAL_NO, serialNumber);
	}
	
	public String getClientHash() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_CLIENT_HASH);
	}
	
	public void setClientHash(String clientHash) {
		set(ProvisioningAttributeIDEnum.PROVFLD_CLIENT_HASH, clientHash);
	}
	
	public String getActivationCode() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_ACTIVATION_CODE);
	}
	
	public void setActivationCode(String activationCode) {
		set(ProvisioningAttributeIDEnum.PROVFLD_ACTIVATION_CODE, activationCode);
	}
	
	public String getDPResponse() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_DP_RESPONSE);
	}
	
	public void setDPResponse(String dpResponse) {
		set(ProvisioningAttributeIDEnum.PROVFLD_DP_RESPONSE, dpResponse);
	}
	
	public String getNewStaticPassword() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_NEW_STATIC_PASSWORD);
	}
	
	public void setNewStaticPassword(String newstaticpassword) {
		set(ProvisioningAttributeIDEnum.PROVFLD_NEW_STATIC_PASSWORD,newstaticpassword);
	}
	
	public String getConfirmNewStaticPassword() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_CONFIRM_NEW_STATIC_PASSWORD);
	}
	
	public void setConfirmNewStaticPassword(String confirmNewStaticPassword) {
		set(ProvisioningAttributeIDEnum.PROVFLD_CONFIRM_NEW_STATIC_PASSWORD,confirmNewStaticPassword);
	}
	
	public String getStatusMessage() {
		return (String)get(ProvisioningAttributeIDEnum.PROVFLD_STATUS_MESSAGE);
	}

	public void setStatusMessage(String statusMessage) {
		set(ProvisioningAttributeIDEnum.PROVFLD_STATUS_MESSAGE, statusMessage);
	}
	
	public String getAuxiliaryMessage() {
		return (String)get(ProvisioningAttributeIDEnum.PROVFLD_AUXILIARY_MESSAGE);
	}

	public void setAuxiliaryMessage(String auxiliaryMessage) {
		set(ProvisioningAttributeIDEnum.PROVFLD_AUXILIARY_MESSAGE, auxiliaryMessage);
	}
	
	public String getChallenge() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_CHALLENGE);
	}
	
	public void setChallenge(String challenge) {
		set(ProvisioningAttributeIDEnum.PROVFLD_CHALLENGE, challenge);
	}
	
	public String getCESPR() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_CESPR);
	}
	
	public void setCESPR(String cespr) {
		set(ProvisioningAttributeIDEnum.PROVFLD_CESPR, cespr);
	}
	
	public String getServerPublicKey() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_SVR_PUBLIC_KEY);
	}
	
	public void setServerPublicKey(String serverPublicKey) {
		set(ProvisioningAttributeIDEnum.PROVFLD_SVR_PUBLIC_KEY, serverPublicKey);
	}
	
	public String getCustomEncryptionPassword() {
		return (String) get(ProvisioningAttributeIDEnum.PROVFLD_CUSTOM_ENCRYPT_PWD);
	}
	
	public void setCustomEncryptionPassword(String customEncryptionPassword) {
		set(ProvisioningAttributeIDEnum.PROVFLD_CUSTOM_ENCRYPT_PWD, customEncryptionPassword);
	}

}
