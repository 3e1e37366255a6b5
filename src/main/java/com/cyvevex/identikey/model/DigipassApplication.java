/*
 * Wraps a list of ID-tagged attributes as one typed record, exposing each attribute ID through a
 * getter, a setter, or both. Every accessor goes through two private helpers. get scans the list
 * for an ID and returns its value, with null meaning absent or flagged null. set replaces or
 * appends an attribute. Getters cast the raw value to the type the setters store, such as String,
 * Long, Boolean or XMLGregorianCalendar, so a value of another type in the list fails with a
 * ClassCastException. A separate DigipassApplicationInfo object is kept in its own field, outside
 * the attribute list.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplAttribute;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplAttributeSet;

import java.util.Date;
import java.util.List;

import javax.xml.datatype.XMLGregorianCalendar;

public class DigipassApplication extends DigipassApplAttributeSet {

	/**
	 * Held apart from the inherited attribute list, so set and get never see it; only
	 * setInfoFields and getInfoFields read or write it.
	 */
	private DigipassApplicationInfo m_applicationInfo;	

	public DigipassApplication() {
				
		super();
		// The returned list is discarded; the call is made only for whatever effect it has on the
		// inherited list.
		getAttributes();
	}

	public DigipassApplication(List<DigipassApplAttribute> attributes) {
		super();
		// Stores the caller's list reference itself, so later set calls add to and remove from
		// that same list object, and an unmodifiable list makes them throw
		// UnsupportedOperationException.
		this.attributes = attributes;
	}

	/**
	 * Returns the value of the first attribute whose ID matches by reference; later duplicates
	 * with the same ID are never reached, and an ID not in the list yields null.
	 */
	private Object get(DigipassApplAttributeIDEnum daaide) {
		for (DigipassApplAttribute a : getAttributes()) {
			if (a.getAttributeID() == daaide) {
				if (a.getAttributeOptions() != null) {
					// A present isNull flag set to true forces a null result even when the
					// attribute still carries a value; a null flag or false falls through to the
					// value.
					if (a.getAttributeOptions().isNull() != null &&
						a.getAttributeOptions().isNull())
						return null;
				}
				return a.getValue();
			}
		}
		return null;
	}

	/**
	 * The replacement holds only the ID and value, so any options on the attribute it replaces,
	 * including a null flag, are not carried over.
	 */
	private void set(DigipassApplAttributeIDEnum daaide, Object value) {

		DigipassApplAttribute newAttr = new DigipassApplAttribute();
		newAttr.setAttributeID(daaide);
		newAttr.setValue(value);

		// Only the first match is removed before the break, so if the list already holds two
		// entries for one ID, the second survives behind the new one.
		for (int i=0; i<this.getAttributes().size(); i++) {
			DigipassApplAttribute a = attributes.get(i);
            if (a.getAttributeID() == daaide) {
            	attributes.remove(i);
            	break;
            }
		}
        // Appending rather than inserting at the removed index moves a replaced attribute to the
        // end of the list.
        attributes.add(newAttr);
	}

	public String getSerialNumber() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_SERNO);
	}

	public void setSerialNumber(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_SERNO, s);
	}

	public String getApplicationName() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_APPL_NAME);		
	}

	public void setApplicationName(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_APPL_NAME, s);		
	}

	public Integer getApplicationNumber() {
		// The value is stored as a Long, and intValue keeps only the low 32 bits: 4294967297L
		// becomes 1.
		Long l = (Long)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_APPL_NO);
		return l == null ? null : l.intValue();
	}

	public void setApplicationNumber(Integer l) {
		// A null argument stays null rather than becoming 0, so the stored attribute has a null
		// value.
		Long newLong = l == null ? null : l.longValue();
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_APPL_NO, newLong);
	}

	public String getApplicationType() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_APPL_TYPE);		
	}

	public void setApplicationType(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_APPL_TYPE, s);		
	}
	
	public void setResponse(String response) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_RESPONSE, response);
	}

	public String getChallenge() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CHALLENGE);
	}

	public void setChallenge(String challenge) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CHALLENGE, challenge);
	}

	public String getResultCode() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_RESULT_CODE);
	}

	public String getResultMessage() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_RESULT_MESSAGE);
	}
		
	public void setNewPIN(String newPin) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_NEW_PIN, newPin);
	}

	public void setConfirmNewPIN(String confirmNewPin) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_NEW_PIN_CONF , confirmNewPin);
	}

	public void setUnlockChallenge(String unlockChallenge) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_UNLOCK_CHAL, unlockChallenge);
	}

	public String getUnlockCode() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_UNLOCK_CODE);
	}

	public String getMobile() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_MOBILE);
	}

	public void setMobile(String s) {
		// A null address is turned into an empty string, so this setter always writes the
		// attribute and can be used to blank it; setEmail does the same.
		if (s == null) 
			s = "";
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_MOBILE, s);
	}

	public String getEmail() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_EMAIL);
	}

	public void setEmail(String s) {
		if (s == null) 
			s = "";
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_EMAIL, s);
	}

	public String getDeliveryMethod() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DELIVERY_METHOD);
	}

	public void setDeliveryMethod(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DELIVERY_METHOD, s);
	}

	public DigipassApplicationInfo getInfoFields() {
		return m_applicationInfo;
	}

	public void setInfoFields(DigipassApplicationInfo m_applicationInfo) {
		this.m_applicationInfo = m_applicationInfo;
	}
	
	public String getSynchronize() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_SYNCHRONISE);
	}
	
	public void setSynchronize(String s) {
		// A null or empty value leaves the existing attribute untouched, so this setter cannot
		// clear a value once set.
		if (s == null || s.isEmpty()) {
			/* do nothing */
		} else {
			set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_SYNCHRONISE, s);
		}
	}
	
	public Boolean getActive() {
		// Casts straight to Boolean, so a value stored by other code as a string such as "true"
		// throws instead of converting.
		return (Boolean)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_ACTIVE);
	}

	public void setActive(Boolean b) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_ACTIVE, b);
	}
	
	public String getLDAPDN() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_LDAP_DN);
	}

	public void setLDAPDN(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_LDAP_DN, s);
	}

	public String getDomain() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DOMAIN);
	}

	public void setDomain(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DOMAIN, s);
	}

	public String getOrganizationalUnit() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_ORGANIZATIONAL_UNIT);
	}

	public void setOrganizationalUnit(String s) {
		// Same skip rule as setSynchronize: blank input keeps whatever organizational unit is
		// already in the list.
		if (s == null || s.isEmpty())
			/* do nothing*/;
		else
			set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_ORGANIZATIONAL_UNIT, s);
	}

	public Boolean getDirectAssignOnly() {
		return (Boolean)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DIRECT_ASSIGN_ONLY);
	}

	public void setDirectAssignOnly(Boolean b) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DIRECT_ASSIGN_ONLY, b);
	}

	public String getDigpassType() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DPTYPE);
	}

	public void setDigpassType(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DPTYPE, s);
	}

	public String getEventCounter() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_EVENT_COUNTER);
	}

	public void setEventCounter(String s) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_EVENT_COUNTER, s);
	}

	public void setSignature(String signature) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_SIGNATURE, signature);
	}

	public void setDataField1(String dataField1) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_1 , dataField1);		
	}

	public void setDataField2(String dataField2) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_2, dataField2);
	}

	public void setDataField3(String dataField3) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_3, dataField3);
	}

	public void setDataField4(String dataField4) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_4, dataField4);
	}

	public void setDataField5(String dataField5) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_5, dataField5);		
	}

	public void setDataField6(String dataField6) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_6, dataField6);
	}

	public void setDataField7(String dataField7) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_7, dataField7);
	}

	public void setDataField8(String dataField8) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DATA_FIELD_8, dataField8);
	}

	public void setDeferredEvent(String deferredEvent) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DEFERRED_EVENT_VALUE, deferredEvent);
	}

	public void setDeferredTime(String deferredTime) {
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_DEFERRED_DATETIME, deferredTime);		
	}

	public Date getCreateTime() {
		// The server value arrives as an XMLGregorianCalendar and is turned into a Date through
		// GregorianCalendar; an absent or null-flagged attribute gives null.
		XMLGregorianCalendar xmlCal = (XMLGregorianCalendar) get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CREATE_TIME);
		return (xmlCal == null) ? null : xmlCal.toGregorianCalendar().getTime();
	}

	public Date getModifyTime() {
		XMLGregorianCalendar xmlCal = (XMLGregorianCalendar) get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_MODIFY_TIME);
		return (xmlCal == null) ? null : xmlCal.toGregorianCalendar().getTime();
	}
	
	public void setCardAID(String cardAID) {
		// Like the other card setters guarded this way, null or empty input is ignored and the
		// previous value stays.
		if(cardAID == null || cardAID.isEmpty()) {
			/* do nothing*/				
		} else {
			set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_AID,cardAID);
		}
	}
	
	public String getCardAID() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_AID);
	}
	
	/**
	 * Unlike the guarded card setters, this one writes null or empty input through, replacing any
	 * earlier value.
	 */
	public void setCardAIP(String cardAIP) {	
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_AIP,cardAIP);
	}
	
	public String getCardAIP() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_AIP);
	}
	
	public void setCardATC(String cardATC) {
		if(cardATC == null || cardATC.isEmpty()) {
			/* do nothing*/				
		} else {
			set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_ATC,cardATC);
		}
	}
	
	public String getCardATC() {	
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_ATC);
	}
	
	public void setCardData(String cardData) {
		if(cardData == null || cardData.isEmpty()) {
			/* do nothing*/				
		} else {
			set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_CARDDATA,cardData);
		}
	}
	
	public String getCardData() {	
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_CARDDATA);
	}
	
	public void setCardCDOL1(String CDOL1) {
		if(CDOL1 == null || CDOL1.isEmpty()) {
			/* do nothing*/				
		} else {
			set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_CDOL_1,CDOL1);
		}
	}
	
	public String getCardCDOL1() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_CDOL_1);
	}	
	
	public void setCardCID(String cardCID) {
		if(cardCID == null || cardCID.isEmpty()) {
			/* do nothing*/				
		} else {
			set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_CID,cardCID);
		}
	}
	
	public String getCardCID() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_CID);
	}
	
	public void setCardIAD(String IAD) {	
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_IAD,IAD);
	}
	
	public String getCardIAD() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_IAD);
	}
	
	public void setCardIAF(String IAF) {	
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_IAF,IAF);
	}
	
	public String getCardIAF() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_IAF);
	}
	
	public void setCardIIPB(String IIPB) {	
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_IIPB,IIPB);
	}
	
	public String getCardIIPB() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_CARD_IIPB);
	}
	
	public void setEmvType(String emvType) {	
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_EMV_TYPE,emvType);
	}
	
	public String getEmvType() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_EMV_TYPE);
	}
	
	
	public void setKeyLabel(String keyLabel) {	
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_KEY_LABEL,keyLabel);
	}
	
	public String getKeyLabel() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_KEY_LABEL);
	}
	
	public void setKeyKcv(String keyKcv) {	
		set(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_KEY_KCV,keyKcv);
	}
	
	public String getKeyKcv() {
		return (String)get(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_KEY_KCV);
	}
	

}
