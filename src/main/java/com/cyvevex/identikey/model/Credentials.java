/*
 * Wraps a list of ID-tagged credential attributes, inherited from CredentialAttributeSet, in one
 * typed getter and setter per field. Every getter goes through get, which scans the list for the
 * first entry with the requested ID and honours that entry's null flag. Setters go through set or,
 * for the four password-style fields, setSensitiveAttributeValue; both replace an entry with the
 * same ID by a fresh one appended at the end. Getters cast the stored Object to their declared
 * type, so a value of another type under an ID makes that getter throw ClassCastException.
 * RequestHostCode translates the numeric host-code attribute to and from a three-value enum.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.basictypes.AttributeOptions;
import com.cyvevex.identikeyserver.identikeytypes.credentialtypes.CredentialAttribute;
import com.cyvevex.identikeyserver.identikeytypes.credentialtypes.CredentialAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.credentialtypes.CredentialAttributeSet;

import java.util.List;

import org.w3._2001.xmlschema.UnsignedInt;

public class Credentials extends CredentialAttributeSet {
    public Credentials() {
        //assure that attributes is initialized when using empty constructor
        getAttributes();
        // An instance built this way therefore starts with exactly one attribute, password format
        // 0, and a later setPasswordFormat replaces that entry instead of adding a second one.
        this.setPasswordFormat(new UnsignedInt(0));
    }

    /**
     * Adopts the caller's list by assignment, so changes made through the setters appear in that
     * list and changes to the list appear here.
     */
    public Credentials(List<CredentialAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Returns the value of the first attribute whose ID matches, or null when none matches. An
     * entry whose options carry a null flag set to true also reads as null, whatever value it
     * holds. Missing options or an unset flag leave the stored value as the result.
     */
    private Object get(CredentialAttributeIDEnum caide) {
        for (CredentialAttribute attribute : this.getAttributes()) {
            if (attribute.getAttributeID() == caide) {
                // The middle check keeps an absent Boolean flag from being unboxed, which would
                // throw NullPointerException.
                if (attribute.getAttributeOptions() != null && attribute.getAttributeOptions().isNull() != null && attribute.getAttributeOptions().isNull()) {
                    return null;
                } else {
                    return attribute.getValue();
                }
            }
        }
        return null;
    }

    /**
     * Replaces rather than edits. The new attribute has no options, so a masked or null flag on
     * the old entry is dropped, and the field moves to the end of the list. Passing null stores an
     * entry whose value is null, which get then returns as null.
     */
    private void set(CredentialAttributeIDEnum caide, Object value) {
        CredentialAttribute attribute = new CredentialAttribute();
        attribute.setAttributeID(caide);
        attribute.setValue(value);
        // Removes at most one entry, because the loop breaks at the first match.
        for (int i = 0; i < this.getAttributes().size(); i++) {
            if (this.attributes.get(i).getAttributeID() == caide) {
                this.attributes.remove(i);
                break;
            }
        }
        this.attributes.add(attribute);
    }

    /**
     * Same replace-and-append as set, except that the new attribute carries options with masked
     * set to true. Four setters use it: password, static password, new static password and confirm
     * static password.
     */
    private void setSensitiveAttributeValue(CredentialAttributeIDEnum caide, Object value) {
        CredentialAttribute attribute = new CredentialAttribute();
        attribute.setAttributeID(caide);
        attribute.setValue(value);

        AttributeOptions options = new AttributeOptions();
        options.setMasked(true);
        attribute.setAttributeOptions(options);

        for (int i = 0; i < this.getAttributes().size(); i++) {
            if (this.attributes.get(i).getAttributeID() == caide) {
                this.attributes.remove(i);
                break;
            }
        }
        this.attributes.add(attribute);
    }




    public String getUserID() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_USERID);
    }

    public void setUserID(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_USERID, value);
    }

    /**
     * Returns the plain stored value even though setPassword marks the entry masked, because get
     * consults only the null flag, never masked.
     */
    public String getPassword() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_PASSWORD);
    }

    public void setPassword(String value) {
        setSensitiveAttributeValue(CredentialAttributeIDEnum.CREDFLD_PASSWORD, value);
    }

    public String getChallenge() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_CHALLENGE);
    }

    public void setChallenge(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_CHALLENGE, value);
    }

    public String getDomain() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_DOMAIN);
    }

    public void setDomain(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_DOMAIN, value);
    }

    public String getChallengeKey() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_CHALLENGE_KEY);
    }

    public void setChallengeKey(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_CHALLENGE_KEY, value);
    }

    public String getChallengeMessage() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_CHALLENGE_MESSAGE);
    }

    public void setChallengeMessage(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_CHALLENGE_MESSAGE, value);
    }

    /**
     * Casts to UnsignedInt instead of String. An instance made with the no-argument constructor
     * reads 0 here until it is changed.
     */
    public UnsignedInt getPasswordFormat() {
        return (UnsignedInt)get(CredentialAttributeIDEnum.CREDFLD_PASSWORD_FORMAT);
    }

    public void setPasswordFormat(UnsignedInt passwordFormat) {
        set(CredentialAttributeIDEnum.CREDFLD_PASSWORD_FORMAT, passwordFormat);
    }

    public String getSerialNo() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_SERIAL_NO);
    }

    public void setSerialNo(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_SERIAL_NO, value);
    }

    public String getStaticPassword() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_STATIC_PASSWORD);
    }

    public void setStaticPassword(String value) {
        setSensitiveAttributeValue(CredentialAttributeIDEnum.CREDFLD_STATIC_PASSWORD, value);
    }

    public String getDPResponse() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_DP_RESPONSE);
    }

    public void setDPResponse(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_DP_RESPONSE, value);
    }

    public String getCurrentPIN() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_CURRENT_PIN);
    }

    public void setCurrentPIN(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_CURRENT_PIN, value);
    }

    public String getNewPIN() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_NEW_PIN);
    }

    public void setNewPIN(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_NEW_PIN, value);
    }

    public String getConfirmNewPIN() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_CONFIRM_NEW_PIN);
    }

    public void setConfirmNewPIN(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_CONFIRM_NEW_PIN, value);
    }

    public String getNewStaticPassword() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_NEW_STATIC_PASSWORD);
    }

    public void setNewStaticPassword(String value) {
        setSensitiveAttributeValue(CredentialAttributeIDEnum.CREDFLD_NEW_STATIC_PASSWORD, value);
    }

    public String getConfirmStaticPassword() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_CONFIRM_STATIC_PASSWORD);
    }

    public void setConfirmStaticPassword(String value) {
        setSensitiveAttributeValue(CredentialAttributeIDEnum.CREDFLD_CONFIRM_STATIC_PASSWORD, value);
    }

    public String getComponentType() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_COMPONENT_TYPE);
    }

    public void setComponentType(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_COMPONENT_TYPE, value);
    }

    public String getStatusMessage() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_STATUS_MESSAGE);
    }

    public void setStatusMessage(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_STATUS_MESSAGE, value);
    }

    public String getAuxiliaryMessage() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_AUXILIARY_MESSAGE);
    }

    public void setAuxiliaryMessage(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_AUXILIARY_MESSAGE, value);
    }

    public String getSessionID() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_SESSION_ID);
    }

    public void setSessionID(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_SESSION_ID, value);
    }

    public String getOrganizationalUnit() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_ORGANIZATIONAL_UNIT);
    }

    public void setOrganizationalUnit(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_ORGANIZATIONAL_UNIT, value);
    }

    public String getUserAttributeGroup() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_USER_ATTRIBUTE_GROUP);
    }

    public void setUserAttributeGroup(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_USER_ATTRIBUTE_GROUP, value);
    }

    public String getAdminPrivileges() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_ADMIN_PRIVILEGES);
    }

    public void setAdminPrivileges(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_ADMIN_PRIVILEGES, value);
    }

    public String getLogicalAdminPrivileges() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_LOGICAL_ADMIN_PRIVILEGES);
    }

    public void setLogicalAdminPrivileges(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_LOGICAL_ADMIN_PRIVILEGES, value);
    }

    /**
     * Values other than 0, 1 and 2 map to No, and so does an absent value. The long is cast to int
     * first, so 4294967295 becomes -1 and also lands in the default branch.
     */
    public RequestHostCode getRequestHostCode() {
        UnsignedInt hostCode = (UnsignedInt)get(CredentialAttributeIDEnum.CREDFLD_REQUEST_HOST_CODE);
        switch (hostCode == null ? 0 : (int)hostCode.getValue()) {
            case 0:
                return RequestHostCode.No;
            case 1:
                return RequestHostCode.Optional;
            case 2:
                return RequestHostCode.Required;
            default:
                return RequestHostCode.No;
        }
    }

    /**
     * Stores the enum's number, so Required becomes UnsignedInt 2, which getRequestHostCode maps
     * back to Required. A null code throws NullPointerException from code.value().
     */
    public void setRequestHostCode(RequestHostCode code) {
        set(CredentialAttributeIDEnum.CREDFLD_REQUEST_HOST_CODE, new UnsignedInt(code.value()));
    }

    public String getHostCode() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_HOST_CODE);
    }

    public void setHostCode(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_HOST_CODE, value);
    }

    public String getCESPR() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_CESPR);
    }

    public void setCESPR(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_CESPR, value);
    }

    public String getSvrPublicKey() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_SVR_PUBLIC_KEY);
    }

    public void setSvrPublicKey(String value) {
        set(CredentialAttributeIDEnum.CREDFLD_SVR_PUBLIC_KEY, value);
    }

    /**
     * This class offers no setter for product version or name, so both are read only from entries
     * already in the list, such as those passed to the list constructor.
     */
    public String getProductVersion() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_PRODUCT_VERSION);
    }

    public String getProductName() {
        return (String)get(CredentialAttributeIDEnum.CREDFLD_PRODUCT_NAME);
    }


    /**
     * The numbers given here must match the cases getRequestHostCode switches on. If one changes
     * without the other, that value reads back as No through the default branch.
     */
    public enum RequestHostCode {
        No(0),
        Optional(1),
        Required(2);

        private final int value;
        private RequestHostCode(int value) {
            this.value = value;
        }
        /**
         * Returns the number as a long, which setRequestHostCode wraps in an UnsignedInt.
         */
        public long value() { return value;}
    }
}
