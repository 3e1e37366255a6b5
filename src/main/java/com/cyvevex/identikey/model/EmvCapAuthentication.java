package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.basictypes.AttributeOptions;
import com.cyvevex.identikeyserver.identikeytypes.emvcaptypes.EmvCapAttribute;
import com.cyvevex.identikeyserver.identikeytypes.emvcaptypes.EmvCapAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.emvcaptypes.EmvCapAttributeSet;

import java.util.List;

/**
 * Wrapper object to encapsulate EMV-CAP Attributes with getter and setter methods.
 */
public class EmvCapAuthentication extends EmvCapAttributeSet {
	
	/**
	 * Default constructor, initializes the attributes. 
	 */
	public EmvCapAuthentication() {
		// The returned list is discarded. The call is kept only for the getter's effect of putting
		// the attributes list in place, as the comment above states.
		getAttributes(); 
	}

	/**
	 * Constructor which instantiates the List of EMV-CAP Attributes.
	 * 
	 * @param ecass The List<EmvCapAttribute> to associate with this attribute set.
	 */
	public EmvCapAuthentication(List<EmvCapAttribute> ecass) {
		// The list is kept by reference, not copied. set() and setSensitiveAttributeValue() remove
		// from it and append to it, so every setter call also changes the caller's list.
		attributes = ecass;
	}
	
	/**
	 * This method is used to retrieve the value of the requested attribute field (non-sensitive).
	 * 
	 * @param aide  EmvCapAttributeIDEnum from which to retrieve the value.
	 * @return A reference to the value of the specified field.
	 */
	private Object get(EmvCapAttributeIDEnum aide) {
		// Only the first attribute with a matching ID is read. Any later entry with the same ID is
		// never reached.
		for (EmvCapAttribute eca : getAttributes()) {
			if (eca.getAttributeID() == aide) {
				// isNull() returns a Boolean, so it is checked for null before it is unboxed. An
				// attribute flagged as null yields null even when it carries a value, and callers
				// cannot tell this apart from an absent attribute.
				if (eca.getAttributeOptions() != null && eca.getAttributeOptions().isNull() != null && eca.getAttributeOptions().isNull() == true) {
					return null;
				}
				return eca.getValue();
			}
		}
		return null;
	}
	
	/**
	 * This method is used to set the value of the requested attribute field (non-sensitive).
	 * 
	 * @param aide  EmvCapAttributeIDEnum of the field to set.
	 * @param value New value for this field.
	 */
	private void set(EmvCapAttributeIDEnum aide, Object value) {
		// A fresh attribute is built on every call, so options on the entry being replaced, such
		// as a masked flag, are not carried over.
		EmvCapAttribute eca = new EmvCapAttribute();
		eca.setAttributeID(aide);
		eca.setValue(value);
		// The loop condition goes through getAttributes() before the attributes field is used
		// directly. The loop stops at the first match, so only one existing entry with this ID is
		// removed, and the index shift caused by remove() never matters.
		for (int i = 0; i < getAttributes().size(); i++) {
			if (attributes.get(i).getAttributeID() == aide) {
				attributes.remove(i);
				break;
			}
		}
		// The new entry is always appended, so a replaced field moves to the end of the list.
		attributes.add(eca);
	}

	/**
	 * This method is used to set the value of the requested attribute field (sensitive),
	 * marking the attribute as masked.
	 * 
	 * @param aide  EmvCapAttributeIDEnum of the field to set.
	 * @param value New value for this field.
	 */
	private void setSensitiveAttributeValue(EmvCapAttributeIDEnum aide, Object value) {
		// This follows the same replacement rule as set(), but the new entry carries options with
		// only the masked flag set. Any other options on the old entry are dropped.
		EmvCapAttribute eca = new EmvCapAttribute();
		eca.setAttributeID(aide);
		eca.setValue(value);
		AttributeOptions ao = new AttributeOptions();
		ao.setMasked(true);
		eca.setAttributeOptions(ao);
		for (int i = 0; i < getAttributes().size(); i++) {
			if (attributes.get(i).getAttributeID() == aide) {
				attributes.remove(i);
				break;
			}
		}
		attributes.add(eca);
	}
	
	public String getUserID() {
		// Every getter casts to String, so a non-String value in the list, for example one
		// supplied through the list constructor, throws ClassCastException here.
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_USERID);
	}
	
	public void setUserID(String userID) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_USERID, userID);
	}
	
	public String getDomain() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_DOMAIN);
	}

	public void setDomain(String domain) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_DOMAIN, domain);
	}

	public String getOrganizationalUnit() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_ORGANIZATIONAL_UNIT);
	}

	public void setOrganizationalUnit(String organizationalUnit) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_ORGANIZATIONAL_UNIT, organizationalUnit);
	}
	
	public String getComponentType() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_COMPONENT_TYPE);
	}

	public void setComponentType(String componentType) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_COMPONENT_TYPE, componentType);
	}
	
	public String getSecureCode() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_SECURECODE);
	}
	
	/**
	 * This stores the secure code through set(), so the entry carries no attribute options.
	 */
	public void setSecureCode(String secureCode) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_SECURECODE,secureCode);
	}
	
	public String getMode() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_MODE);
	}
	
	public void setMode(String mode) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_MODE,mode);
	}

	public String getChallenge() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_CHALLENGE);
	}

	public void setChallenge(String challenge) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_CHALLENGE,challenge);
	}

	public String getTransactionAmount() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TRANSACTION_AMOUNT);
	}
	
	public void setTransactionAmount(String transactionAmount) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TRANSACTION_AMOUNT,transactionAmount);
	}
	
	public String getTransactionCurrency() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TRANSACTION_CURRENCY);
	}

	public void setTransactionCurrency(String transactionCurrency) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TRANSACTION_CURRENCY,transactionCurrency);
	}
	
	public String getTdsField1() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_1);
	}
	
	public void setTdsField1(String tdsField1) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_1,tdsField1);
	}
	
	public String getTdsField2() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_2);
	}

	public void setTdsField2(String tdsField2) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_2,tdsField2);
	}

	public String getTdsField3() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_3);
	}

	public void setTdsField3(String tdsField3) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_3,tdsField3);
	}

	public String getTdsField4() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_4);
	}

	public void setTdsField4(String tdsField4) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_4,tdsField4);
	}

	public String getTdsField5() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_5);
	}

	public void setTdsField5(String tdsField5) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_5,tdsField5);
	}

	public String getTdsField6() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_6);
	}

	public void setTdsField6(String tdsField6) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_6,tdsField6);
	}

	public String getTdsField7() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_7);
	}

	public void setTdsField7(String tdsField7) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_7,tdsField7);
	}

	public String getTdsField8() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_8);
	}

	public void setTdsField8(String tdsField8) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_8,tdsField8);
	}

	public String getTdsField9() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_9);
	}

	public void setTdsField9(String tdsField9) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_9,tdsField9);
	}

	public String getTdsField10() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_10);
	}

	public void setTdsField10(String tdsField10) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_TDS_FIELD_10,tdsField10);
	}

	public String getSerialNo() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_SERIAL_NO);
	}

	public void setSerialNo(String serialNo) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_SERIAL_NO,serialNo);
	}

	public String getAuxiliaryMessage() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_AUXILIARY_MESSAGE);
	}

	public void setAuxiliaryMessage(String auxiliaryMessage) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_AUXILIARY_MESSAGE,auxiliaryMessage);
	}

	/**
	 * Gets the status message of the authentication.
	 * 
	 * @return The value of the status message of the authentication.
	 */
	public String getStatusMessage() {
		return (String) get(EmvCapAttributeIDEnum.EMVCAPFLD_STATUS_MESSAGE);
	}

	/**
	 * Sets the status message of the authentication.
	 * 
	 * @param statusMessage The status message to set.
	 */
	public void setStatusMessage(String statusMessage) {
		set(EmvCapAttributeIDEnum.EMVCAPFLD_STATUS_MESSAGE,statusMessage);
	}
}
