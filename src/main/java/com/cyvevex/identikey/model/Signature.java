/*
 * Wraps a list of signature attributes keyed by ID and exposes each field as a typed getter and
 * setter over that list. Every getter goes through get, which returns the value of the first
 * attribute with the requested ID and casts it to the field's type. It returns null when no
 * attribute matches or the match is flagged as null. Every setter goes through set, which builds a
 * fresh attribute, drops the first existing entry with that ID and appends the new one, so
 * rewriting a field moves it to the end of the list. Dates are stored as XMLGregorianCalendar and
 * the confirmation code as UnsignedInt.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.signaturetypes.SignatureAttribute;
import com.cyvevex.identikeyserver.identikeytypes.signaturetypes.SignatureAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.signaturetypes.SignatureAttributeSet;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3._2001.xmlschema.UnsignedInt;

public class Signature extends SignatureAttributeSet {
	
	/**
	 * Confirmation-code levels, each carrying the number written to the
	 * SIGNFLD_REQUEST_CONFIRM_CODE attribute; getRequestConfirmCode maps those numbers back to
	 * constants.
	 */
	public enum RequestConfirmationCode {
		No(0),
		Optional(1),
		Required(2);
		
		private final int value;
		
		RequestConfirmationCode(int value) {
			this.value = value;
		}
		
		/**
		 * Returned as long, the form that setRequestConfirmCode hands to the UnsignedInt
		 * constructor.
		 */
		public long value() {
			return value;
		}
	}
	
	public Signature() {
		super();
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so setters on this object add to and remove
	 * from the caller's list.
	 */
	public Signature(List<SignatureAttribute> attrs) {
		this.attributes = attrs;
	}
	
	/**
	 * Linear scan that stops at the first matching ID. If the list holds several entries for one
	 * ID, only the earliest is ever read. Attribute options without a null flag still return the
	 * value.
	 */
	private Object get(SignatureAttributeIDEnum id) {
		for(SignatureAttribute attr : this.getAttributes()) {
			if(attr.getAttributeID() == id) {
				if(attr.getAttributeOptions() != null) {
					// isNull is a Boolean that may be absent, so it is checked for null before the
					// comparison unboxes it; otherwise a missing flag would throw
					// NullPointerException.
					if(attr.getAttributeOptions().isNull() != null && attr.getAttributeOptions().isNull() == true) {
						return null;
					}
				}
				
				return attr.getValue();
			}
		}
		
		return null;
	}
	
	/**
	 * Replaces at most one entry. Example: with two entries for the same ID, the second old entry
	 * stays ahead of the appended attribute, so get keeps returning it.
	 */
	private void set(SignatureAttributeIDEnum id, Object val) {
		SignatureAttribute newAttr = new SignatureAttribute();
		newAttr.setAttributeID(id);
		newAttr.setValue(val);
		
		for(int i = 0; i < this.getAttributes().size(); i++) {
			SignatureAttribute attr = this.attributes.get(i);
			if(attr.getAttributeID() == id) {
				// Breaking right after remove also keeps the index loop from stepping over the
				// element that shifts into position i.
				this.attributes.remove(i);
				break;
			}
		}
		
		// The new attribute is appended whether or not an old one was found. It carries no
		// attribute options, so a value written here is never flagged as null, even when val is
		// null.
		this.attributes.add(newAttr);
	}
	
	public String getUserID() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_USERID);
	}
	
	public void setUserID(String userID) {
		set(SignatureAttributeIDEnum.SIGNFLD_USERID, userID);
	}
	
	public String getDomain() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DOMAIN);
	}
	
	public void setDomain(String domain) {
		set(SignatureAttributeIDEnum.SIGNFLD_DOMAIN, domain);
	}
	
	public String getOrganizationalUnit() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_ORGANIZATIONAL_UNIT);
	}
	
	public void setOrganizationalUnit(String organizationUnit) {
		set(SignatureAttributeIDEnum.SIGNFLD_ORGANIZATIONAL_UNIT, organizationUnit);
	}
	public String getSerialNo() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_SERIAL_NO);
	}
	
	public void setSerialNo(String serialNo) {
		set(SignatureAttributeIDEnum.SIGNFLD_SERIAL_NO, serialNo);
	}
	
	public String getSignature() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_SIGNATURE);
	}
	
	public void setSignature(String signature) {
		set(SignatureAttributeIDEnum.SIGNFLD_SIGNATURE, signature);
	}
	
	public String getComponentType() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_COMPONENT_TYPE);
	}
	
	public void setComponentType(String componentType) {
		set(SignatureAttributeIDEnum.SIGNFLD_COMPONENT_TYPE, componentType);
	}
	
	public RequestConfirmationCode getRequestConfirmCode() {
		// An attribute that is absent or flagged as null is read as No.
		UnsignedInt code = (UnsignedInt)get(SignatureAttributeIDEnum.SIGNFLD_REQUEST_CONFIRM_CODE);
		// The numeric value is narrowed to int before the switch. Example: a stored 2 gives
		// Required, while a stored 7 falls to the default and gives No, the same as a missing
		// attribute.
		int value = code == null ? 0 : (int) code.getValue();
		switch(value) {
		case 0: return RequestConfirmationCode.No;
		case 1: return RequestConfirmationCode.Optional;
		case 2: return RequestConfirmationCode.Required;
		default: return RequestConfirmationCode.No;
		}
	}
	
	/**
	 * A null argument throws NullPointerException at value() before anything is stored; otherwise
	 * 0, 1 or 2 is written as an UnsignedInt.
	 */
	public void setRequestConfirmCode(RequestConfirmationCode requestConfirmCode) {
		set(SignatureAttributeIDEnum.SIGNFLD_REQUEST_CONFIRM_CODE, new UnsignedInt(requestConfirmCode.value()));
	}
	
	public void setDataField1(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_1, data);
	}
	
	public String getDataField1() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_1);
	}
	
	public String getDataField2() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_2);
	}
	
	public void setDataField2(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_2, data);
	}
	
	public String getDataField3() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_3);
	}
	
	public void setDataField3(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_3, data);
	}
	
	public String getDataField4() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_4);
	}
	
	public void setDataField4(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_4, data);
	}
	
	public String getDataField5() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_5);
	}
	
	public void setDataField5(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_5, data);
	}
	
	public String getDataField6() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_6);
	}
	
	public void setDataField6(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_6, data);
	}
	
	public String getDataField7() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_7);
	}
	
	public void setDataField7(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_7, data);
	}
	
	public String getDataField8() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_8);
	}
	
	public void setDataField8(String data) {
		set(SignatureAttributeIDEnum.SIGNFLD_DATA_FIELD_8, data);
	}
	
	public Date getDeferredDateTime() {
		// Converts the stored XML calendar back to a Date instant.
		XMLGregorianCalendar cal = (XMLGregorianCalendar)get(SignatureAttributeIDEnum.SIGNFLD_DEFERRED_DATETIME);
		return cal == null ? null : cal.toGregorianCalendar().getTime();
	}
	
	public void setDeferredDateTime(Date datetime) throws DatatypeConfigurationException {
		// A null date fails here with NullPointerException before anything is stored. The calendar
		// takes the JVM's default time zone, which becomes the offset carried by the XML value.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(datetime);
		// DatatypeFactory.newInstance can throw DatatypeConfigurationException, hence the throws
		// clause; the factory is obtained again on every call.
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		set(SignatureAttributeIDEnum.SIGNFLD_DEFERRED_DATETIME, xmlCal);
	}
	
	public UnsignedInt getDeferredEventValue() {
		return (UnsignedInt)get(SignatureAttributeIDEnum.SIGNFLD_DEFERRED_EVENT_VALUE);
	}
	
	public void setDeferredEventValue(UnsignedInt value) {
		set(SignatureAttributeIDEnum.SIGNFLD_DEFERRED_EVENT_VALUE, value);
	}
	
	public String getConfirmCode() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_CONFIRM_CODE);
	}
	
	public void setConfirmCode(String confirmCode) {
		set(SignatureAttributeIDEnum.SIGNFLD_CONFIRM_CODE, confirmCode);
	}
	
	public Date getVerifiedDateTime() {
		XMLGregorianCalendar cal = (XMLGregorianCalendar)get(SignatureAttributeIDEnum.SIGNFLD_VERIFIED_DATETIME);
		return cal == null ? null : cal.toGregorianCalendar().getTime();
	}
	
	/**
	 * Same conversion as setDeferredDateTime, including the NullPointerException on a null date.
	 */
	public void setVerifiedDateTime(Date datetime) throws DatatypeConfigurationException {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(datetime);
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		set(SignatureAttributeIDEnum.SIGNFLD_VERIFIED_DATETIME, xmlCal);
	}
	
	public UnsignedInt getVerifiedEventValue() {
		return (UnsignedInt)get(SignatureAttributeIDEnum.SIGNFLD_VERIFIED_EVENT_VALUE);
	}
	
	public void setVerifiedEventValue(UnsignedInt value) {
		set(SignatureAttributeIDEnum.SIGNFLD_VERIFIED_EVENT_VALUE, value);
	}
	
	public String getStatusMessage() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_STATUS_MESSAGE);
	}
	
	public void setStatusMessage(String statusMessage) {
		set(SignatureAttributeIDEnum.SIGNFLD_STATUS_MESSAGE, statusMessage);
	}
	
	public String getAuxiliaryMessage() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_AUXILIARY_MESSAGE);
	}
	
	public void setAuxiliaryMessage(String auxiliaryMessage) {
		set(SignatureAttributeIDEnum.SIGNFLD_AUXILIARY_MESSAGE, auxiliaryMessage);
	}
	
	public String getServerPublicKey() {
		return (String)get(SignatureAttributeIDEnum.SIGNFLD_SVR_PUBLIC_KEY);
	}
	
	public void setServerPublicKey(String key) {
		set(SignatureAttributeIDEnum.SIGNFLD_SVR_PUBLIC_KEY, key);
	}
}
