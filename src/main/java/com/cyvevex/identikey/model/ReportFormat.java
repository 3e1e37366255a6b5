/*
 * Gives a report format's attribute list typed accessors. Getters find one attribute ID through
 * get and return its value or null, while setters go through set, which removes the first entry
 * with that ID and appends a new one. String properties pass through unchanged, while create and
 * modify times are stored as XMLGregorianCalendar and converted to and from Date.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.reportformattypes.ReportFormatAttribute;
import com.cyvevex.identikeyserver.identikeytypes.reportformattypes.ReportFormatAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.reportformattypes.ReportFormatAttributeSet;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class ReportFormat extends ReportFormatAttributeSet {

    /**
     * The result of getAttributes() is discarded, so the call is made only for whatever it does to
     * the inherited state.
     */
    public ReportFormat()
    { this.getAttributes(); }

    /**
     * The given list object is kept, so set edits the caller's list in place.
     */
    public ReportFormat(List<ReportFormatAttribute> attributes)
    { this.attributes = attributes; }

    /**
     * Reads through getAttributes() and returns the first attribute whose ID matches by reference.
     * An absent attribute and one flagged as null both yield null.
     */
    private Object get(ReportFormatAttributeIDEnum attributeID)
    {
        for(ReportFormatAttribute attr : this.getAttributes())
        {
            if (attr.getAttributeID() == attributeID)
            {

                // The Boolean from isNull() is null-checked before unboxing. Options without a
                // null flag return the stored value.
                if (attr.getAttributeOptions() != null &&
                    attr.getAttributeOptions().isNull() != null &&
                    attr.getAttributeOptions().isNull())
                    return null;
                else
                    return attr.getValue();
            }
        }

        return null;
    }

    /**
     * Builds the replacement first, then removes the first entry with the same ID and appends the
     * new one at the end. For example, [DOMAIN, FORMAT_NAME] becomes [FORMAT_NAME, DOMAIN] after
     * setDomain.
     */
    private void set(ReportFormatAttributeIDEnum attributeID, Object value)
    {
        ReportFormatAttribute field = new ReportFormatAttribute();
        field.setAttributeID(attributeID);
        field.setValue(value);

        // Remove Attribute from setter
        for(int i = 0; i < getAttributes().size(); i++)
        {
            // The loop bound comes from getAttributes() while the indexing uses the attributes
            // field directly. Breaking right after the removal keeps the shifted indices from
            // being read.
            if (attributes.get(i).getAttributeID() == attributeID)
            {
                attributes.remove(i);
                break;
            }
        }

        // Add Attribute to setter
        attributes.add(field);
    }


    /* *******************************
     * Interface: GetDomain 
     * *******************************/
    public String getDomain() 
    { return (String)get(ReportFormatAttributeIDEnum.REPORTFORMATFLD_DOMAIN); }

    /* *******************************
     * Interface: SetDomain 
     * *******************************/
    public void setDomain(String value) 
    { set(ReportFormatAttributeIDEnum.REPORTFORMATFLD_DOMAIN, value); } 


    /* *******************************
     * Interface: getReportID
     * *******************************/
    public String getReportID() 
    { return (String)get(ReportFormatAttributeIDEnum.REPORTFORMATFLD_REPORT_ID); }

    /* *******************************
     * Interface: setReportID
     * *******************************/
    public void setReportID(String value) 
    { set(ReportFormatAttributeIDEnum.REPORTFORMATFLD_REPORT_ID, value); } 


    /* *******************************
     * Interface: getFormatName
     * *******************************/
    public String getFormatName() 
    { return (String)get(ReportFormatAttributeIDEnum.REPORTFORMATFLD_FORMAT_NAME); }

    /* *******************************
     * Interface: setFormatName
     * *******************************/
    public void setFormatName(String value)
    { set(ReportFormatAttributeIDEnum.REPORTFORMATFLD_FORMAT_NAME, value); } 


    /* *******************************
     * Interface: getFormatDefinition
     * *******************************/ 
    public String getFormatDefinition()
    { return (String)get(ReportFormatAttributeIDEnum.REPORTFORMATFLD_FORMAT_DEFINITION); }

    /* *******************************
     * Interface: setFormatDefinition
     * *******************************/
    public void setFormatDefinition(String value)
    { set(ReportFormatAttributeIDEnum.REPORTFORMATFLD_FORMAT_DEFINITION, value); }


    /* *******************************
     * Interface: GetCreateTime 
     * *******************************/
    public Date getCreateTime()
    {
        // Null from get gives null; otherwise the stored XML calendar is turned into a Date for
        // the same instant.
        XMLGregorianCalendar val = (XMLGregorianCalendar)get(ReportFormatAttributeIDEnum.REPORTFORMATFLD_CREATE_TIME);
        return (val == null ? null : val.toGregorianCalendar().getTime());
    }

    /* *******************************
     * Interface: SetCreateTime 
     * *******************************/
    public void setCreateTime(Date date) throws Exception 
    {
        // A null date throws NullPointerException at setTime. The declared Exception covers the
        // DatatypeConfigurationException that DatatypeFactory.newInstance can raise, and the
        // default time zone's offset goes into the stored value.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        set(ReportFormatAttributeIDEnum.REPORTFORMATFLD_CREATE_TIME, DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar));
    } 


    /* *******************************
     * Interface: GetModifyTime 
     * *******************************/
    public Date getModifyTime()
    {
        // Same conversion as getCreateTime, applied to the modify time attribute.
        XMLGregorianCalendar val = (XMLGregorianCalendar)get(ReportFormatAttributeIDEnum.REPORTFORMATFLD_MODIFY_TIME);
        return (val == null ? null : val.toGregorianCalendar().getTime());
    }

    /* *******************************
     * Interface: SetModifyTime 
     * *******************************/
    public void setModifyTime(Date date) throws Exception 
    {
        // Same steps and failure cases as setCreateTime.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        set(ReportFormatAttributeIDEnum.REPORTFORMATFLD_MODIFY_TIME, DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar));
    }
    

}
