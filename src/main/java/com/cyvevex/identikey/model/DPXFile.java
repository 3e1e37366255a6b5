/*
 * Holds the attributes of a DPX file record as a list of ID-tagged entries inherited from
 * DPXFileAttributeSet and exposes them through typed accessors. Reads go through get, which
 * returns the value of the first entry with the requested ID unless that entry is flagged null.
 * Writes go through set, which drops one existing entry with that ID and appends a fresh one.
 * Strings and Booleans are cast straight from the stored Object, while the four count getters
 * unwrap UnsignedInt values into Integer.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.basictypes.RecordErrorList;
import com.cyvevex.identikeyserver.identikeytypes.dpxfiletypes.DPXFileAttribute;
import com.cyvevex.identikeyserver.identikeytypes.dpxfiletypes.DPXFileAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.dpxfiletypes.DPXFileAttributeSet;

import java.util.List;

import org.w3._2001.xmlschema.UnsignedInt;

public class DPXFile extends DPXFileAttributeSet {

    private RecordErrorList m_errorList;

    public DPXFile() {
        //assure that attributes is initialized when using empty constructor
        getAttributes();
    }

    /**
     * Uses the given list itself as storage, so the caller and this object see the same entries.
     */
    public DPXFile(List<DPXFileAttribute> attributes) {
        this.attributes = attributes;
    }

    /**
     * Works like Credentials.get. The first matching ID wins, an entry whose options set the null
     * flag to true reads as null, and no match also reads as null.
     */
    private Object get(DPXFileAttributeIDEnum dpxfaide) {
        for (DPXFileAttribute attribute : this.getAttributes()) {
            if (attribute.getAttributeID() == dpxfaide) {
                // The null test on the Boolean flag comes before unboxing it, so an unset flag
                // cannot throw NullPointerException.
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
     * The new entry has no options, so any flag on the replaced entry is lost and the field moves
     * to the end of the list. The loop removes only the first entry with this ID.
     */
    private void set(DPXFileAttributeIDEnum dpxfaide, Object value) {
        DPXFileAttribute attribute = new DPXFileAttribute();
        attribute.setAttributeID(dpxfaide);
        attribute.setValue(value);
        for (int i = 0; i < this.getAttributes().size(); i++) {
            if (this.attributes.get(i).getAttributeID() == dpxfaide) {
                this.attributes.remove(i);
                break;
            }
        }
        this.attributes.add(attribute);
    }

    public void setFileKey(String value) {
       set(DPXFileAttributeIDEnum.DPXFILEFLD_DPX_FILE_KEY, value);
    }

    public void setFileName(String value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_DPX_FILE_NAME, value);
    }

    public String getCacheID() {
        return (String)get(DPXFileAttributeIDEnum.DPXFILEFLD_CACHE_ID);
    }

    public void setCacheID(String value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_CACHE_ID, value);
    }

    public String getApplicationList() {
        return (String)get(DPXFileAttributeIDEnum.DPXFILEFLD_APPL_LIST);
    }

    public void setApplicationList(String value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_APPL_LIST, value);
    }

    /**
     * The unsigned count is narrowed to int, so counts above 2147483647 wrap to negative values.
     * For example, 3000000000 reads back as -1294967296. The same applies to the other three count
     * getters. An absent count reads as null.
     */
    public Integer getDPTotal() {
        UnsignedInt ui = (UnsignedInt)get(DPXFileAttributeIDEnum.DPXFILEFLD_DP_TOTAL);
        // Returning Integer rather than int lets an absent count, null, be told apart from a
        // stored zero.
        return ui == null ? null : (int) ui.getValue();
    }

    public Integer getApplsRead() {
        UnsignedInt ui = (UnsignedInt) get(DPXFileAttributeIDEnum.DPXFILEFLD_APPLS_READ);
        return ui == null ? null : (int) ui.getValue();
    }

    public Integer getApplsImported() {
        UnsignedInt ui = (UnsignedInt)get(DPXFileAttributeIDEnum.DPXFILEFLD_APPLS_IMPORTED);
        return ui == null ? null : (int) ui.getValue();
    }

    public Integer getApplsFailed() {
        UnsignedInt ui = (UnsignedInt)get(DPXFileAttributeIDEnum.DPXFILEFLD_APPLS_FAILED);
        return ui == null ? null : (int) ui.getValue();
    }

    /**
     * The value must have been stored as a Boolean, as setReturnError does, or the cast throws. An
     * absent or null-flagged entry returns null, so a caller unboxing to boolean must check for
     * null first.
     */
    public Boolean getReturnError() {
        return (Boolean)get(DPXFileAttributeIDEnum.DPXFILEFLD_RETURN_ERROR);
    }

    public void setReturnError(Boolean value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_RETURN_ERROR, value);
    }

    public String getSynchronized() {
        return (String)get(DPXFileAttributeIDEnum.DPXFILEFLD_SYNCHRONISE);
    }

    public void setSynchronized(String value){
        set(DPXFileAttributeIDEnum.DPXFILEFLD_SYNCHRONISE, value);
    }

    public void setActive(Boolean value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_ACTIVE, value);
    }

    public void setDirectAssignOnly(Boolean value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_DIRECT_ASSIGN_ONLY, value);
    }

    public String getDomain() {
        return (String)get(DPXFileAttributeIDEnum.DPXFILEFLD_DOMAIN);
    }

    public void setDomain(String value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_DOMAIN, value);
    }

    public String getOrganizationalUnit() {
        return (String)get(DPXFileAttributeIDEnum.DPXFILEFLD_ORGANIZATIONAL_UNIT);
    }

    public void setOrganizationalUnit(String value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_ORGANIZATIONAL_UNIT, value);
    }

    /**
     * Follows the same rules as getReturnError. It returns a Boolean cast that yields null for an
     * absent or null-flagged entry.
     */
    public Boolean getSchedule() {
        return (Boolean)get(DPXFileAttributeIDEnum.DPXFILEFLD_SCHEDULE);
    }

    public void setSchedule(Boolean value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_SCHEDULE, value);
    }

    public String getScheduleNotify() {
        return (String)get(DPXFileAttributeIDEnum.DPXFILEFLD_SCHEDULE_NOTIFY);
    }

    public void setScheduleNotify(String value) {
        set(DPXFileAttributeIDEnum.DPXFILEFLD_SCHEDULE_NOTIFY, value);
    }
}
