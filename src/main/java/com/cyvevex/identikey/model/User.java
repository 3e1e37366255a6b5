/*
 * Holds user attributes as a list keyed by ID and exposes typed getters and setters over it, using
 * the same read rule: the first matching entry wins and a true null flag yields null. Every write
 * funnels through setAttribute, which removes the first entry with the ID and appends the
 * replacement, so a rewritten field moves to the end of the list. The write helpers differ only in
 * the options they attach: plain values get none, Date values may be flagged as null, and password
 * values are flagged as masked. Local and backend authentication modes are stored as fixed strings
 * and translated to and from the two enums.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.basictypes.AttributeOptions;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserAttribute;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.usertypes.UserAttributeSet;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class User extends UserAttributeSet {
	/**
	 * Modes translated to and from the USERFLD_LOCAL_AUTH strings declared below; a missing or
	 * unrecognised string reads as Default.
	 */
	public enum LocalAuth {
		Default,
		None,
		DigipassOnly,
		DigipassPassword,
	}
	
	/**
	 * Modes for USERFLD_BACKEND_AUTH; Default and None use the same stored text as the matching
	 * LocalAuth constants.
	 */
	public enum BackendAuth {
		Default,
		None,
		IfNeeded,
		Always,
	}
	
	/**
	 * Exact texts written to and compared against the authentication attributes. Matching uses
	 * equals, so it is case-sensitive: "none" would not read as None.
	 */
	private static String Default = "Default";
	private static String None = "None";
	private static String DigipassOnly = "Digipass Only";
	private static String DigipassPassword = "Digipass/Password";
	
	/**
	 * Used only by the BackendAuth mapping, just as DigipassOnly and DigipassPassword are used
	 * only by the LocalAuth mapping.
	 */
	private static String IfNeeded = "If Needed";
	private static String Always = "Always";
	
	public User() {
		super();
		this.getAttributes();
	}
	
	/**
	 * Keeps the given list itself, so setters on this object change the caller's list.
	 */
	public User(List<UserAttribute> attrs) {
		this.attributes = attrs;
	}
	
	/**
	 * Returns the raw value and ignores the masked flag, so getPassword still returns whatever was
	 * written through setSensitiveAttributeValue.
	 */
	private Object get(UserAttributeIDEnum id) {
		for(UserAttribute attr : this.getAttributes()) {
			if(attr.getAttributeID() == id) {
				if(attr.getAttributeOptions() != null) {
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
	 * Only the first entry with the ID is removed. The loop breaks after removal, so no element is
	 * skipped by the index shift, and the replacement always goes at the end.
	 */
	private void setAttribute(UserAttributeIDEnum id, UserAttribute newAttr) {
		for(int i = 0; i < this.getAttributes().size(); i++) {
			UserAttribute attr = this.attributes.get(i);
			if(attr.getAttributeID() == id) {
				this.attributes.remove(i);
				break;
			}
		}
		
		this.attributes.add(newAttr);
	}
	
	/**
	 * Handles every argument whose static type is not Date, including XMLGregorianCalendar. A null
	 * val is stored with no options, so it is not flagged as null.
	 */
	private void set(UserAttributeIDEnum id, Object val) {
		UserAttribute newAttr = new UserAttribute();
		newAttr.setAttributeID(id);
		newAttr.setValue(val);
		
		setAttribute(id, newAttr);
	}
	
	/**
	 * Overload resolution picks this version whenever the argument's static type is Date, as when
	 * setExpirationTime passes its null Date; Object-typed arguments go to the other set.
	 */
	private void set(UserAttributeIDEnum id, Date dateVal) {
		UserAttribute newAttr = new UserAttribute();
		newAttr.setAttributeID(id);
		
		// A null date is sent as a placeholder value flagged as null
		if (dateVal == null) {
		    AttributeOptions newAttrOptions = new AttributeOptions();
		    newAttrOptions.setNull(true);
		    newAttr.setAttributeOptions(newAttrOptions);
		    // The placeholder is the current time, but because the null flag is set, get returns
		    // null for this attribute. Example: setExpirationTime(null) stores now with isNull
		    // true, and getExpirationTime then returns null.
		    newAttr.setValue(new Date());
		} else {
		    newAttr.setValue(dateVal);	
		}
		
		setAttribute(id, newAttr);
	}
	
	/**
	 * Sets the masked option but no null flag. The value itself is stored unchanged.
	 */
	private void setSensitiveAttributeValue(UserAttributeIDEnum id, Object val) {
		UserAttribute newAttr = new UserAttribute();
		newAttr.setAttributeID(id);
		newAttr.setValue(val);
		AttributeOptions attrOpts = new AttributeOptions();
		attrOpts.setMasked(true);
		newAttr.setAttributeOptions(attrOpts);
		
		setAttribute(id, newAttr);
	}
	
	public String getUserID() {
		return (String)get(UserAttributeIDEnum.USERFLD_USERID);
	}
	
	public void setUserID(String userID) {
		set(UserAttributeIDEnum.USERFLD_USERID, userID);
	}

	public String getUsername() {
		return (String)get(UserAttributeIDEnum.USERFLD_USERNAME);
	}
	
	public void setUsername(String username) {
		set(UserAttributeIDEnum.USERFLD_USERNAME, username);
	}
	
	public String getDescription() {
		return (String)get(UserAttributeIDEnum.USERFLD_DESCRIPTION);
	}
	
	public void setDescription(String description) {
		set(UserAttributeIDEnum.USERFLD_DESCRIPTION, description);
	}
	
	public String getEmail() {
		return (String)get(UserAttributeIDEnum.USERFLD_EMAIL);
	}
	
	public void setEmail(String email) {
		set(UserAttributeIDEnum.USERFLD_EMAIL, email);
	}
	
	public String getPhone() {
		return (String)get(UserAttributeIDEnum.USERFLD_PHONE);
	}
	
	public void setPhone(String phone) {
		set(UserAttributeIDEnum.USERFLD_PHONE, phone);
	}
	
	public String getMobile() {
		return (String)get(UserAttributeIDEnum.USERFLD_MOBILE);
	}
	
	public void setMobile(String mobile) {
		set(UserAttributeIDEnum.USERFLD_MOBILE, mobile);
	}
	
	public String getPassword() {
		return (String)get(UserAttributeIDEnum.USERFLD_PASSWORD);
	}
	
	public void setPassword(String password) {
		// Routed through setSensitiveAttributeValue so the value carries the masked option, as are
		// the new-password and confirm-new-password setters.
		setSensitiveAttributeValue(UserAttributeIDEnum.USERFLD_PASSWORD, password);
	}

	public String getToUserID() {
		return (String)get(UserAttributeIDEnum.USERFLD_TO_USERID);
	}
	
	public void setToUserID(String toUserID) {
		set(UserAttributeIDEnum.USERFLD_TO_USERID, toUserID);
	}
	
	public String getHasDP() {
		return (String)get(UserAttributeIDEnum.USERFLD_HAS_DP);
	}
	
	public void setHasDP(String hasDP) {
		set(UserAttributeIDEnum.USERFLD_HAS_DP, hasDP);
	}
	
	/**
	 * The stored value is cast to Integer; a value of any other type throws ClassCastException.
	 */
	public Integer getStatus() {
		return (Integer)get(UserAttributeIDEnum.USERFLD_STATUS);
	}
	
	public void setStatus(Integer status) {
		set(UserAttributeIDEnum.USERFLD_STATUS, status);
	}
	
	public String getLDAPDN() {
		return (String)get(UserAttributeIDEnum.USERFLD_LDAP_DN);
	}
	
	public void setLDAPDN(String lDAPDN) {
		set(UserAttributeIDEnum.USERFLD_LDAP_DN, lDAPDN);
	}
	
	public String getDomain() {
		return (String)get(UserAttributeIDEnum.USERFLD_DOMAIN);
	}
	
	public void setDomain(String domain) {
		set(UserAttributeIDEnum.USERFLD_DOMAIN, domain);
	}
	
	public String getOrganizationalUnit() {
		return (String)get(UserAttributeIDEnum.USERFLD_ORGANIZATIONAL_UNIT);
	}
	
	public void setOrganizationalUnit(String organizationalUnit) {
		set(UserAttributeIDEnum.USERFLD_ORGANIZATIONAL_UNIT, organizationalUnit);
	}
	

	public String getAssignedDigipass() {
		return (String)get(UserAttributeIDEnum.USERFLD_ASSIGNED_DIGIPASS);
	}
	
	public void setAssignedDigipass(String digipass) {
		set(UserAttributeIDEnum.USERFLD_ASSIGNED_DIGIPASS, digipass);
	}
	
	public String getUseDPFromUserID() {
		return (String)get(UserAttributeIDEnum.USERFLD_USE_DP_FROM_USER_ID);
	}
	
	public void setUseDPFromUserID(String id) {
		set(UserAttributeIDEnum.USERFLD_USE_DP_FROM_USER_ID, id);
	}
	
	public String getUseDPFromUserDomain() {
		return (String)get(UserAttributeIDEnum.USERFLD_USE_DP_FROM_USER_DOMAIN);
	}
	
	public void setUseDPFromUserDomain(String domain) {
		set(UserAttributeIDEnum.USERFLD_USE_DP_FROM_USER_DOMAIN, domain);
	}
	
	public String getUseDPFromUserLDAPDN() {
		return (String)get(UserAttributeIDEnum.USERFLD_USE_DP_FROM_USER_LDAP_DN);
	}
	
	public void setUseDPFromUserLDAPDN(String dn) {
		set(UserAttributeIDEnum.USERFLD_USE_DP_FROM_USER_LDAP_DN, dn);
	}
	
	public LocalAuth getLocalAuth() {
		String localAuth = (String) get(UserAttributeIDEnum.USERFLD_LOCAL_AUTH);
		
		// Example: "Digipass/Password" gives DigipassPassword and "Digipass Only" gives
		// DigipassOnly, while null or any other text, such as "Always", falls through to Default.
		if (localAuth != null) {
		    if (localAuth.equals(User.Default))
		        return LocalAuth.Default;
		    else if (localAuth.equals(User.None))
		        return LocalAuth.None;
		    else if (localAuth.equals(User.DigipassOnly))
		        return LocalAuth.DigipassOnly;
		    else if (localAuth.equals(User.DigipassPassword))
		        return LocalAuth.DigipassPassword;
		}
		
		return LocalAuth.Default;
	}
	
	public void setLocalAuth(LocalAuth localAuth) {
	    // Switching on a null argument throws NullPointerException before anything is stored; each
	    // constant writes its matching string.
	    switch (localAuth) {
		case Default:
		    set(UserAttributeIDEnum.USERFLD_LOCAL_AUTH, User.Default);
		    break;
        case None:
            set(UserAttributeIDEnum.USERFLD_LOCAL_AUTH, User.None);
            break;
        case DigipassOnly:
            set(UserAttributeIDEnum.USERFLD_LOCAL_AUTH, User.DigipassOnly);
            break;
        case DigipassPassword:
            set(UserAttributeIDEnum.USERFLD_LOCAL_AUTH, User.DigipassPassword);
            break;
        default:
            break;
	    }
	}
	
	public BackendAuth getBackendAuth() {
        String backendAuth = (String) get(UserAttributeIDEnum.USERFLD_BACKEND_AUTH);
		
		if (backendAuth != null) {
	        // Example: "If Needed" gives IfNeeded, while null, "Digipass Only" or any other text
	        // falls through to Default.
	        if (backendAuth.equals(User.Default))
	            return BackendAuth.Default;
	        else if (backendAuth.equals(User.None))
	            return BackendAuth.None;
	        else if (backendAuth.equals(User.IfNeeded))
                return BackendAuth.IfNeeded;
	        else if (backendAuth.equals(User.Always))
                return BackendAuth.Always;
		}
		
		return BackendAuth.Default;
    }

    public void setBackendAuth(BackendAuth backendAuth) {
        // A null argument throws NullPointerException at the switch, leaving the list unchanged.
        switch (backendAuth) {
        case Default:
            set(UserAttributeIDEnum.USERFLD_BACKEND_AUTH, User.Default);
            break;
        case None:
            set(UserAttributeIDEnum.USERFLD_BACKEND_AUTH, User.None);
            break;
        case IfNeeded:
            set(UserAttributeIDEnum.USERFLD_BACKEND_AUTH, User.IfNeeded);
            break;
        case Always:
            set(UserAttributeIDEnum.USERFLD_BACKEND_AUTH, User.Always);
            break;
        default:
            break;
        }
    }
		
	/**
	 * The stored value is cast to Boolean, and null is returned when the attribute is absent or
	 * flagged as null.
	 */
	public Boolean getDisabled() {
		return (Boolean)get(UserAttributeIDEnum.USERFLD_DISABLED);
	}
	
	public void setDisabled(Boolean disabled) {
		set(UserAttributeIDEnum.USERFLD_DISABLED, disabled);
	}
	
	public void setSearchDownOUPath(Boolean searchDownOUPath) {
	    set(UserAttributeIDEnum.USERFLD_SEARCH_DOWN_OU_PATH, searchDownOUPath);
	}
	
	public Boolean getLocked() {
		return (Boolean)get(UserAttributeIDEnum.USERFLD_LOCKED);
	}
	
	public void setLocked(Boolean locked) {
		set(UserAttributeIDEnum.USERFLD_LOCKED, locked);
	}

	public String getNewDomain() {
		return (String)get(UserAttributeIDEnum.USERFLD_NEW_DOMAIN);
	}
	
	public void setNewDomain(String newDomain) {
		set(UserAttributeIDEnum.USERFLD_NEW_DOMAIN, newDomain);
	}
	
	public String getNewOrganizationalUnit() {
		return (String)get(UserAttributeIDEnum.USERFLD_NEW_ORGANIZATIONAL_UNIT);
	}
	
	public void setNewOrganizationalUnit(String newOrganizationalUnit) {
		set(UserAttributeIDEnum.USERFLD_NEW_ORGANIZATIONAL_UNIT, newOrganizationalUnit);
	}
	
	public String getNewPassword() {
		return (String)get(UserAttributeIDEnum.USERFLD_NEW_PASSWORD);
	}
	
	public void setNewPassword(String newPassword) {
		setSensitiveAttributeValue(UserAttributeIDEnum.USERFLD_NEW_PASSWORD, newPassword);
	}
	
	public String getConfirmNewPassword() {
		return (String)get(UserAttributeIDEnum.USERFLD_CONFIRM_NEW_PASSWORD);
	}
	
	public void setConfirmNewPassword(String confirmNewPassword) {
		setSensitiveAttributeValue(UserAttributeIDEnum.USERFLD_CONFIRM_NEW_PASSWORD, confirmNewPassword);
	}
	
	public String getLogicalAdminPrivileges() {
		return (String)get(UserAttributeIDEnum.USERFLD_LOGICAL_ADMIN_PRIVILEGES);
	}
	
	public void setLogicalAdminPrivileges(String privileges) {
		set(UserAttributeIDEnum.USERFLD_LOGICAL_ADMIN_PRIVILEGES, privileges);
	}
	
	/**
	 * Returns null when the attribute is absent or flagged as null, which includes the state left
	 * by setExpirationTime(null).
	 */
	public Date getExpirationTime() {
		XMLGregorianCalendar cal = (XMLGregorianCalendar)get(UserAttributeIDEnum.USERFLD_EXPIRATION_TIME);
		return cal == null ? null : cal.toGregorianCalendar().getTime();
	}
	
	public void setExpirationTime(Date datetime) throws DatatypeConfigurationException {
		// A null date goes to the Date overload of set, which stores a placeholder flagged as
		// null. A non-null date is converted to an XMLGregorianCalendar in the default time zone
		// and stored through the Object overload.
		if (datetime == null) {
		    set(UserAttributeIDEnum.USERFLD_EXPIRATION_TIME, datetime);
		} else {
    		GregorianCalendar cal = new GregorianCalendar();
    		cal.setTime(datetime);
    		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
    		set(UserAttributeIDEnum.USERFLD_EXPIRATION_TIME, xmlCal);
		}
	}
	
	public Date getCreateTime() {
		XMLGregorianCalendar cal = (XMLGregorianCalendar)get(UserAttributeIDEnum.USERFLD_CREATE_TIME);
		return cal == null ? null : cal.toGregorianCalendar().getTime();
	}
	
	/**
	 * Unlike setExpirationTime, there is no null branch: a null time throws NullPointerException
	 * at setTime. The method declares Exception, so callers must catch or declare it.
	 */
	public void setCreateTime(Date time) throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(time);
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		set(UserAttributeIDEnum.USERFLD_CREATE_TIME, xmlCal);
	}
	
	public Date getModifyTime() {
		XMLGregorianCalendar cal = (XMLGregorianCalendar)get(UserAttributeIDEnum.USERFLD_MODIFY_TIME);
		return cal == null ? null : cal.toGregorianCalendar().getTime();
	}
	
	/**
	 * Same conversion as setCreateTime, including the NullPointerException on a null time.
	 */
	public void setModifyTime(Date time) throws Exception {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(time);
		XMLGregorianCalendar xmlCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(cal);
		set(UserAttributeIDEnum.USERFLD_MODIFY_TIME, xmlCal);
	}
}
