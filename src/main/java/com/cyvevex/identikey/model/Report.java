/*
 * Wraps a report's attribute list as typed properties. Each getter scans the inherited attributes
 * list for one attribute ID through get, and each setter replaces that entry through set, which
 * appends a fresh ReportAttribute. Enum-valued properties are stored as the display strings held
 * in the private static fields. Their getters map those strings back and fall back to a fixed
 * default when the value is absent, flagged null or unrecognised. Create and modify times are
 * stored as XMLGregorianCalendar values and converted to and from Date, while the format-name
 * string lives in a plain field outside the attribute list.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportAttribute;
import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportAttributeSet;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

public class Report extends ReportAttributeSet {
    //-----------------------------------------------------------------------------
    //   Report Attribute String Values
    //-----------------------------------------------------------------------------
    private static String Users = "Users";
    private static String UsersAudit = "Users + Audit";
    private static String Digipass = "Digipass";
    private static String DigipassAudit = "Digipass + Audit";
    private static String Clients = "Clients";

    private static String Domains = "Domains";
    private static String OrgUnits = "Organizational Units";

    private static String Detail = "Detail";
    /**
     * A static field named List can sit beside the imported java.util.List type, because Java
     * resolves variable names and type names in separate contexts.
     */
    private static String List = "List";
    private static String Trend = "Trend";
    private static String Distribution = "Distribution";
    private static String Query = "Query";

    /**
     * These three values serve both the run and the change permissions attributes.
     */
    private static String Private = "Private";
    private static String Domain = "Domain";
    private static String Public = "Public";

    /**
     * These values encode TimeFrequency, and None is also the getter's fallback.
     */
    private static String None = "None";
    private static String Hour = "Hour";
    private static String Day = "Day";
    private static String Month = "Month";
    private static String Year = "Year";


    /**
     * Held only in this object and never written to the attribute list, so it is not part of the
     * attribute set the class inherits.
     */
    private String  m_formatNames = null;

    /**
     * The result of getAttributes() is discarded, so the call is made only for whatever it does to
     * the inherited state.
     */
    public Report()
    { this.getAttributes(); }

    /**
     * The caller's list object itself is kept, so later set calls remove and append entries in
     * that same list.
     */
    public Report(List<ReportAttribute> attributes)
    { this.attributes = attributes; }

    /**
     * Returns the value of the first attribute whose ID matches, comparing the IDs by reference.
     * An absent attribute and one flagged as null both give null, so callers cannot tell the two
     * apart.
     */
    private Object get(ReportAttributeIDEnum attributeID)
    {
        for(ReportAttribute attr : attributes)
        {
            if (attr.getAttributeID() == attributeID)
            {

                // isNull() is checked against null before it is unboxed, so options without a null
                // flag fall through to the stored value.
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
     * Replaces the attribute for an ID. For example, with entries [DOMAIN, REPORT_ID], set(DOMAIN,
     * "x") removes index 0 and appends, leaving [REPORT_ID, DOMAIN]. Any options on the old entry
     * are not carried onto the new one.
     */
    private void set(ReportAttributeIDEnum attributeID, Object value)
    {
        ReportAttribute field = new ReportAttribute();
        field.setAttributeID(attributeID);
        field.setValue(value);

        // Remove Attribute from setter
        for(int i = 0; i < attributes.size(); i++)
        {
            // Only the first entry with the ID is removed, and the loop breaks straight after the
            // removal shifts the later indices. If the list held two entries for one ID, the
            // second would stay, and get, which reads the first match, would then return that
            // older value rather than the new one.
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
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_DOMAIN); }

    /* *******************************
     * Interface: SetDomain
     * *******************************/
    public void setDomain(String value)
    { set(ReportAttributeIDEnum.REPORTFLD_DOMAIN, value); }


    /* *******************************
     * Interface: GetReportID
     * *******************************/
    public String getReportID()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_REPORT_ID); }

    /* *******************************
     * Interface: SetReportID
     * *******************************/
    public void setReportID(String value)
    { set(ReportAttributeIDEnum.REPORTFLD_REPORT_ID, value); }


    /* *******************************
     * Interface: GetReportName
     * *******************************/
    public String getReportName()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_REPORT_NAME); }

    /* *******************************
     * Interface: SetReportName
     * *******************************/
    public void setReportName(String value)
    { set(ReportAttributeIDEnum.REPORTFLD_REPORT_NAME, value); }


    /* *******************************
     * Interface: GetReportDescription
     * *******************************/
    public String getReportDescription()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_REPORT_DESC); }

    /* *******************************
     * Interface: SetReportDescription
     * *******************************/
    public void setReportDescription(String value)
    { set(ReportAttributeIDEnum.REPORTFLD_REPORT_DESC, value); }


    /* *******************************
     * Interface: GetDataSource
     * *******************************/
    public DataSource getDataSource()
    {
        // A missing value, a null-flagged value or an unrecognised string all fall through to the
        // Users default below.
        String value = (String)get(ReportAttributeIDEnum.REPORTFLD_DATA_SOURCE);

        if (value != null)
        {
            // For example, a stored "Users + Audit" fails the first test and matches UsersAudit on
            // the second.
            if (value.equals(Users))            return DataSource.Users;
            if (value.equals(UsersAudit))       return DataSource.UsersAudit;
            if (value.equals(Digipass))         return DataSource.Digipass;
            if (value.equals(DigipassAudit))    return DataSource.DigipassAudit;
            if (value.equals(Clients))          return DataSource.Clients;
        }

        return DataSource.Users;
    }

    /* *******************************
     * Interface: SetDataSource
     * *******************************/
    public void setDataSource(DataSource source)
    {
        // A null source throws NullPointerException at the switch. An enum constant without a case
        // would leave the attribute unchanged, because there is no default branch.
        switch (source)
        {
            case Users:         set(ReportAttributeIDEnum.REPORTFLD_DATA_SOURCE, Users); break;
            case UsersAudit:    set(ReportAttributeIDEnum.REPORTFLD_DATA_SOURCE, UsersAudit); break;
            case Digipass:      set(ReportAttributeIDEnum.REPORTFLD_DATA_SOURCE, Digipass); break;
            case DigipassAudit: set(ReportAttributeIDEnum.REPORTFLD_DATA_SOURCE, DigipassAudit); break;
            case Clients:       set(ReportAttributeIDEnum.REPORTFLD_DATA_SOURCE, Clients); break;
        }
    }


    /* *******************************
     * Interface: GetGroupLevel
     * *******************************/
    public GroupLevel getGroupLevel()
    {
        // The lookup works as in getDataSource, but an absent or unknown value gives Clients.
        String value = (String)get(ReportAttributeIDEnum.REPORTFLD_GROUP_LEVEL);

        if (value != null)
        {
            if (value.equals(Clients))          return GroupLevel.Clients;
            if (value.equals(Domains))          return GroupLevel.Domains;
            if (value.equals(OrgUnits))         return GroupLevel.OrgUnits;
            if (value.equals(Users))            return GroupLevel.Users;
            if (value.equals(Digipass))         return GroupLevel.Digipass;
        }

        return GroupLevel.Clients;
    }

    /* *******************************
     * Interface: SetGroupLevel
     * *******************************/
    public void setGroupLevel(GroupLevel level)
    {
        // Writes the string for the level. "Clients", "Users" and "Digipass" are the same strings
        // DataSource uses.
        switch (level)
        {
            case Clients:   set(ReportAttributeIDEnum.REPORTFLD_GROUP_LEVEL, Clients); break;
            case Domains:   set(ReportAttributeIDEnum.REPORTFLD_GROUP_LEVEL, Domains); break;
            case OrgUnits:  set(ReportAttributeIDEnum.REPORTFLD_GROUP_LEVEL, OrgUnits); break;
            case Users:     set(ReportAttributeIDEnum.REPORTFLD_GROUP_LEVEL, Users); break;
            case Digipass:  set(ReportAttributeIDEnum.REPORTFLD_GROUP_LEVEL, Digipass); break;
        }
    }


    /* *******************************
     * Interface: GetReportType
     * *******************************/
    public ReportType getReportType()
    {
        // The lookup works as in getDataSource, but an absent or unknown value gives Detail.
        String value = (String)get(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE);

        if (value != null)
        {
            if (value.equals(Detail))           return ReportType.Detail;
            if (value.equals(List))             return ReportType.List;
            if (value.equals(Trend))            return ReportType.Trend;
            if (value.equals(Distribution))     return ReportType.Distribution;
            if (value.equals(Query))            return ReportType.Query;
        }

        return ReportType.Detail;
    }

    /* *******************************
     * Interface: SetReportType
     * *******************************/
    public void setReportType(ReportType type)
    {
        set(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE, type);

        // The set just above stores the enum constant itself, and each case here replaces that
        // entry with the matching string. After the call the attribute therefore holds the string
        // that getReportType compares against.
        switch (type)
        {
            case Detail:        set(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE, Detail); break;
            case List:          set(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE, List); break;
            case Trend:         set(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE, Trend); break;
            case Distribution:  set(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE, Distribution); break;
            case Query:         set(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE, Query); break;
        }
    }


    /* *******************************
     * Interface: GetRunPermissions
     * *******************************/
    public Permissions getRunPermissions()
    {
        // The lookup works as in getDataSource, but an absent or unknown value gives Private.
        String value = (String)get(ReportAttributeIDEnum.REPORTFLD_RUN_PERMISSIONS);

        if (value != null)
        {
            if (value.equals(Private))          return Permissions.Private;
            if (value.equals(Domain))           return Permissions.Domain;
            if (value.equals(Public))           return Permissions.Public;
        }

        return Permissions.Private;
    }

    /* *******************************
     * Interface: SetRunPermissions
     * *******************************/
    public void setRunPermissions(Permissions permissions)
    {
        switch (permissions)
        {
            case Private:   set(ReportAttributeIDEnum.REPORTFLD_RUN_PERMISSIONS, Private); break;
            case Domain:    set(ReportAttributeIDEnum.REPORTFLD_RUN_PERMISSIONS, Domain); break;
            case Public:    set(ReportAttributeIDEnum.REPORTFLD_RUN_PERMISSIONS, Public); break;
        }
    }


    /* *******************************
     * Interface: GetChangePermissions
     * *******************************/
    public Permissions getChangePermissions()
    {
        // Same mapping as getRunPermissions, applied to the change permissions attribute.
        String value = (String)get(ReportAttributeIDEnum.REPORTFLD_CHANGE_PERMISSIONS);

        if (value != null)
        {
            if (value.equals(Private))          return Permissions.Private;
            if (value.equals(Domain))           return Permissions.Domain;
            if (value.equals(Public))           return Permissions.Public;
        }

        return Permissions.Private;
    }

    /* *******************************
     * Interface: SetChangePermissions
     * *******************************/
    public void setChangePermissions(Permissions permissions)
    {
        set(ReportAttributeIDEnum.REPORTFLD_CHANGE_PERMISSIONS, permissions);

        // As in setReportType, the enum constant written just above is replaced here by its string
        // form.
        switch (permissions)
        {
            case Private:   set(ReportAttributeIDEnum.REPORTFLD_CHANGE_PERMISSIONS, Private); break;
            case Domain:    set(ReportAttributeIDEnum.REPORTFLD_CHANGE_PERMISSIONS, Domain); break;
            case Public:    set(ReportAttributeIDEnum.REPORTFLD_CHANGE_PERMISSIONS, Public); break;
        }
    }


    /* *******************************
     * Interface: GetTimeFrequency
     * *******************************/
    public TimeFrequency getTimeFrequency()
    {
        // An absent or unknown value gives None rather than null, so a caller cannot tell an unset
        // frequency from an explicit None.
        String value = (String)get(ReportAttributeIDEnum.REPORTFLD_TIME_FREQUENCY);

        if (value != null)
        {
            if (value.equals(None))             return TimeFrequency.None;
            if (value.equals(Hour))             return TimeFrequency.Hour;
            if (value.equals(Day))              return TimeFrequency.Day;
            if (value.equals(Month))            return TimeFrequency.Month;
            if (value.equals(Year))             return TimeFrequency.Year;
        }

        return TimeFrequency.None;
    }

    /* *******************************
     * Interface: SetTimeFrequency
     * *******************************/
    public void setTimeFrequency(TimeFrequency frequency)
    {
        switch (frequency)
        {
            case None:  set(ReportAttributeIDEnum.REPORTFLD_TIME_FREQUENCY, None); break;
            case Hour:  set(ReportAttributeIDEnum.REPORTFLD_TIME_FREQUENCY, Hour); break;
            case Day:   set(ReportAttributeIDEnum.REPORTFLD_TIME_FREQUENCY, Day); break;
            case Month: set(ReportAttributeIDEnum.REPORTFLD_TIME_FREQUENCY, Month); break;
            case Year:  set(ReportAttributeIDEnum.REPORTFLD_TIME_FREQUENCY, Year); break;
        }
    }


    /* *******************************
     * Interface: GetQueryDefinition
     * *******************************/
    public String getQueryDefinition()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_QUERY_DEFINITION); }

    /* *******************************
     * Interface: SetQueryDefinition
     * *******************************/
    public void setQueryDefinition(String value)
    { set(ReportAttributeIDEnum.REPORTFLD_QUERY_DEFINITION, value); }


    /* *******************************
     * Interface: GetUserID 
     * *******************************/
    public String getUserID()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_USERID); }

    /* *******************************
     * Interface: SetUserID 
     * *******************************/
    public void setUserID(String value) 
    { set(ReportAttributeIDEnum.REPORTFLD_USERID, value); } 

    
    /* *******************************
     * Interface: GetReportFormatName 
     * *******************************/
    public String getReportFormatName()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_FORMAT_NAME); }

    /* *******************************
     * Interface: SetReportFormatName 
     * *******************************/
    public void setReportFormatName(String value) 
    { set(ReportAttributeIDEnum.REPORTFLD_FORMAT_NAME, value); }


    /* *******************************
     * Interface: GetReportFileName 
     * *******************************/
    public String getReportFileName()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_REPORT_FILE_NAME); }

    /* *******************************
     * Interface: SetReportFileName 
     * *******************************/
    public void setReportFileName(String value)
    { set(ReportAttributeIDEnum.REPORTFLD_REPORT_FILE_NAME, value); }


    /* *******************************
     * Interface: GetQueryFor 
     * *******************************/
    public String getQueryFor()
    { return (String)get(ReportAttributeIDEnum.REPORTFLD_QUERY_FOR); }

    /* *******************************
     * Interface: SetQueryFor 
     * *******************************/
    public void setQueryFor(String value)
    { set(ReportAttributeIDEnum.REPORTFLD_QUERY_FOR, value); }


    /* *******************************
     * Interface: GetCreateTime
     * *******************************/
    public Date getCreateTime()
    {
        // A null from get, whether absent or null-flagged, gives a null Date. Otherwise the XML
        // calendar is converted through GregorianCalendar to a Date for the same instant.
        XMLGregorianCalendar val = (XMLGregorianCalendar)get(ReportAttributeIDEnum.REPORTFLD_CREATE_TIME);
        return (val == null ? null : val.toGregorianCalendar().getTime());
    }

    /* *******************************
     * Interface: SetCreateTime
     * *******************************/
    public void setCreateTime(Date date) throws Exception
    {
        // A null date throws NullPointerException at setTime. DatatypeFactory.newInstance can
        // throw DatatypeConfigurationException, which is why the method declares Exception. The
        // calendar uses the default time zone, and that offset is carried into the stored XML
        // value.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        set(ReportAttributeIDEnum.REPORTFLD_CREATE_TIME, DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar));
    }


    /* *******************************
     * Interface: GetModifyTime
     * *******************************/
    public Date getModifyTime()
    {
        // Same conversion as getCreateTime, applied to the modify time attribute.
        XMLGregorianCalendar val = (XMLGregorianCalendar)get(ReportAttributeIDEnum.REPORTFLD_MODIFY_TIME);
        return (val == null ? null : val.toGregorianCalendar().getTime());
    }

    /* *******************************
     * Interface: SetModifyTime
     * *******************************/
    public void setModifyTime(Date date) throws Exception
    {
        // Same conversion and failure cases as setCreateTime.
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        gregorianCalendar.setTime(date);
        set(ReportAttributeIDEnum.REPORTFLD_MODIFY_TIME, DatatypeFactory.newInstance().newXMLGregorianCalendar(gregorianCalendar));
    }


    /* *******************************
     * Interface: GetFormatNames
     * *******************************/
    public String getFormatNames()
    { return m_formatNames; }

    /* *******************************
     * Interface: SetFormatNames
     * *******************************/
    public void setFormatNames(String formatNames)
    { m_formatNames = formatNames; }


    //-----------------------------------------------------------------------------
    //   Enumerations
    //-----------------------------------------------------------------------------

    public static enum DataSource{
        /**
         * Each constant maps to the string field of the same name. A new constant needs that
         * field, a test in the getter and a case in the setter; without the case the setter stores
         * nothing.
         */
        Users, UsersAudit, Digipass, DigipassAudit, Clients
    }

    /**
     * The setter also writes these as strings; without a matching string the getter falls back to
     * Clients.
     */
    public static enum GroupLevel
    {
      Clients, Domains, OrgUnits, Users, Digipass  
    }

    public static enum ReportType
    {
      Detail, List, Trend, Distribution, Query
    }

    public static enum Permissions
    {
        Private, Domain, Public
    }

    /**
     * Ordered from no grouping to the coarsest period, though the code reads the values only by
     * name.
     */
    public static enum TimeFrequency
    {
        None, Hour, Day, Month, Year
    }

}
