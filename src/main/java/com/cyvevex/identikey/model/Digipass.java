/*
 * Wraps a list of Digipass attributes, each an ID paired with a loosely typed value, behind typed
 * getters and setters. Every getter goes through the private get, which scans the list for the
 * first entry with the matching ID and casts its value. Every setter goes through set, which
 * replaces an entry with that ID by a fresh one appended at the end. Dates are stored as
 * XMLGregorianCalendar values and converted to and from java.util.Date, and the backup virtual
 * Digipass setting is stored as display text mapped to the BackupVirtualDP enum.
 */
package com.cyvevex.identikey.model;

import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassAttribute;
import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassAttributeSet;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3._2001.xmlschema.UnsignedInt;

public class Digipass extends DigipassAttributeSet
{
	/**
	 * Typed view of the backup virtual Digipass setting; each constant pairs with one of the
	 * display strings below, and those strings are what actually sit in the attribute list.
	 */
	public enum BackupVirtualDP
	{
		Default,
		No,
		YesPermitted,
		YesRequired,
		YesTimeLimited,
	};
	
	/**
	 * Stored text for each BackupVirtualDP constant; the getter and setter below translate between
	 * the two, so changing a string changes both what is written and what is recognized.
	 */
	private static String Default = "Default";
	private static String No = "No";
	private static String YesPermitted = "Yes - Permitted";
	private static String YesRequired = "Yes - Required";
	private static String YesTimeLimited = "Yes - Time Limited";
	
	public Digipass()
	{
		// The returned list is discarded; set reads and writes the inherited attributes field
		// directly, so that field has to refer to a list by the time set reaches it.
		getAttributes();
	}
	
	public Digipass(List<DigipassAttribute> attributes)
	{
		// Keeps the caller's list by reference, not a copy, so every later set removes from and
		// appends to that same list and the caller sees those changes.
		this.attributes = attributes;
	}
	

	/**
	 * Compares enum constants by identity and returns the value of the first match. An absent ID
	 * and an ID flagged null both yield null, so callers cannot tell the two cases apart.
	 */
	private Object get(DigipassAttributeIDEnum daide)
	{
		for (DigipassAttribute digipassAttribute : getAttributes()) 
		{
			// Only the first match counts. The options object and its Boolean flag are each
			// checked for null before unboxing, so an attribute without options is read normally.
			if (digipassAttribute.getAttributeID() == daide)
			{
				// an attribute explicitly flagged as null has no value
				if (digipassAttribute.getAttributeOptions() != null 
						&& digipassAttribute.getAttributeOptions().isNull() != null
						&& digipassAttribute.getAttributeOptions().isNull())
				{
					return null;
				}
				return digipassAttribute.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Builds a fresh attribute carrying only the ID and value, removes the first existing entry
	 * with that ID, and appends the new one, so an updated attribute moves to the end of the list.
	 * Passing null stores an entry with a null value rather than deleting the attribute.
	 */
	private void set(DigipassAttributeIDEnum daide, Object value)
	{
		DigipassAttribute da = new DigipassAttribute();
		da.setAttributeID(daide);
		da.setValue(value);
		
		for (int index = 0; index < this.getAttributes().size(); ++index)
		{
			if (attributes.get(index).getAttributeID() == daide)
			{ 
				// The break means only one entry is replaced, and it stops the loop before the
				// advancing index could skip the element that shifts into this slot.
				attributes.remove(index);
				break;
			}
		}
		
		attributes.add(da);	
	}
		
	/**
	 * Getters cast the stored value to their declared type, so a value of another type under this
	 * ID throws ClassCastException here.
	 */
	public String getSerialNumber()
	{
		return (String)get(DigipassAttributeIDEnum.DIGIPASSFLD_SERNO);
	}
	
	public void setSerialNumber(String serialNumber)
	{
		this.set(DigipassAttributeIDEnum.DIGIPASSFLD_SERNO, serialNumber);
	}
	
	public String getDomain()
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_DOMAIN);
	}

	public void setDomain(String domain) 
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_DOMAIN, domain);
	}
	
	public String getOrganizationalUnit() 
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_ORGANIZATIONAL_UNIT);
	}

	public void setOrganizationalUnit(String organizationalUnit) 
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ORGANIZATIONAL_UNIT, organizationalUnit);
	}

	public String getDigipassType() 
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_DPTYPE);
	}

	public void setDigipassType(String digipassType) 
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_DPTYPE, digipassType);
	}

	public String getActiveApplicationNames()
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIVE_APPL_NAMES);
	}

	public void setActiveApplicationNames(String applicationNames)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIVE_APPL_NAMES, applicationNames);
	}
	
	public String getActiveApplicationTypes() 
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIVE_APPL_TYPES);
	}

	public void setActiveApplicationTypes(String applicationTypes) 
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIVE_APPL_TYPES, applicationTypes);
	}
	
	public String getAssignStatus() 
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGN_STATUS);
	}

	public void setAssignStatus(String assignStatus) 
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGN_STATUS, assignStatus);
	}	
	
	public String getAssignedUserID() 
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGNED_USERID);
	}

	public void setAssignedUserID(String assignedUserID) 
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGNED_USERID, assignedUserID);
	}

	public Date getAssignedDate() 
	{
		// Converts the stored XML calendar to the instant it denotes; an absent or null-flagged
		// attribute gives null instead of failing.
		XMLGregorianCalendar calDate = (XMLGregorianCalendar) get(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGNED_DATE);
		return calDate == null ? null : calDate.toGregorianCalendar().getTime();
	}

	/**
	 * Throws DatatypeConfigurationException when DatatypeFactory.newInstance cannot create a
	 * factory; a new factory is obtained on every call.
	 */
	public void setAssignedDate(Date assignedDate) throws DatatypeConfigurationException
	{
		// A null date makes Calendar.setTime throw NullPointerException, so the date setters
		// cannot store null. The calendar uses the default time zone, whose offset becomes the
		// timezone of the XML value.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(assignedDate);
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGNED_DATE, DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar));
	}

	public Date getGracePeriodExpires() 
	{
		XMLGregorianCalendar calExpires = (XMLGregorianCalendar) get(DigipassAttributeIDEnum.DIGIPASSFLD_GRACE_PERIOD_EXPIRES);
		return calExpires == null ? null : calExpires.toGregorianCalendar().getTime();
	}

	public void setGracePeriodExpires(Date gracePeriodExpires) throws DatatypeConfigurationException
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(gracePeriodExpires);
		set(
				DigipassAttributeIDEnum.DIGIPASSFLD_GRACE_PERIOD_EXPIRES,
				DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar));
	}

	public UnsignedInt getGracePeriodDays() 
	{
		return (UnsignedInt) get(DigipassAttributeIDEnum.DIGIPASSFLD_GRACE_PERIOD_DAYS);
	}

	public void setGracePeriodDays(UnsignedInt gracePeriodDays) throws DatatypeConfigurationException
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_GRACE_PERIOD_DAYS, gracePeriodDays);
	}

	/**
	 * Maps the stored text back to the enum with case-sensitive equals; null, missing and
	 * unrecognized text all fall back to Default. For example "Yes - Permitted" gives
	 * YesPermitted, while "yes - permitted" gives Default.
	 */
	public BackupVirtualDP getBackupVDPEnabled() 
	{
		String backupVDPEnabled = (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_ENABLED);
		if (backupVDPEnabled != null)
		{
			if (backupVDPEnabled.equals(Default)){return BackupVirtualDP.Default;}
			if (backupVDPEnabled.equals(No)){return BackupVirtualDP.No;}
			if (backupVDPEnabled.equals(YesPermitted)){return BackupVirtualDP.YesPermitted;}
			if (backupVDPEnabled.equals(YesRequired)){return BackupVirtualDP.YesRequired;}
			if (backupVDPEnabled.equals(YesTimeLimited)){return BackupVirtualDP.YesTimeLimited;}
		}
		
		return BackupVirtualDP.Default;
	}

	public void setBackupVDPEnabled(BackupVirtualDP backupVDPEnabled)
	{
		// Switching on a null argument throws NullPointerException, so null cannot be written
		// through this setter.
		switch(backupVDPEnabled)
		{
		// The case labels name enum constants, while the unqualified Default passed to set
		// resolves to the static String field, so the stored value is the text "Default".
		case Default:
			set(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_ENABLED, Default);
			break;
		case No:
			set(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_ENABLED, No);
			break;
		case YesPermitted:
			set(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_ENABLED, YesPermitted);
			break;
		case YesRequired:
			set(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_ENABLED, YesRequired);
			break;
		case YesTimeLimited:
			set(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_ENABLED, YesTimeLimited);
			break;
		}
	}

	public Date getBackupVDPExpires() 
	{
		XMLGregorianCalendar calExpires = (XMLGregorianCalendar) get(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_EXPIRES);
		return calExpires == null ? null : calExpires.toGregorianCalendar().getTime();
	}

	public void setBackupVDPExpires(Date backupVDPExpires) throws DatatypeConfigurationException
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(backupVDPExpires);
		set(
				DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_EXPIRES,
				DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar));
	}

	public UnsignedInt getBackupVDPUsesLeft() 
	{
		return (UnsignedInt) get(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_USES_LEFT);
	}

	public void setBackupVDPUsesLeft(UnsignedInt backupVDPUsesLeft)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_BACKUP_VDP_USES_LEFT, backupVDPUsesLeft);
	}

	/**
	 * Returns the boxed Boolean, so an absent attribute shows as null rather than false.
	 */
	public Boolean getDirectAssignOnly() 
	{
		return (Boolean) get(DigipassAttributeIDEnum.DIGIPASSFLD_DIRECT_ASSIGN_ONLY);
	}

	public void setDirectAssignOnly(Boolean directAssignOnly)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_DIRECT_ASSIGN_ONLY, directAssignOnly);
	}
	
	public String getToSerialNumber()
	{
		return (String)get(DigipassAttributeIDEnum.DIGIPASSFLD_TO_SERNO);
	}
	
	public void setToSerialNumber(String toSerialNumber)
	{
		this.set(DigipassAttributeIDEnum.DIGIPASSFLD_TO_SERNO, toSerialNumber);
	}
	
	/**
	 * Writes a Boolean flag that this class never reads back.
	 */
	public void setSearchUpOUPath(Boolean searchUpOUPath)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_SEARCH_UP_OU_PATH, searchUpOUPath);
	}
	
	public String getAssignedUserOrgUnit()
	{
		return (String)get(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGNED_USER_ORG_UNIT);
	}
	
	public void setAssignedUserOrgUnit(String assignedUserOrgUnit)
	{
		this.set(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGNED_USER_ORG_UNIT, assignedUserOrgUnit);
	}
	
	public String getNewDomain()
	{
		return (String)get(DigipassAttributeIDEnum.DIGIPASSFLD_NEW_DOMAIN);
	}
	
	public void setNewDomain(String newDomain)
	{
		this.set(DigipassAttributeIDEnum.DIGIPASSFLD_NEW_DOMAIN, newDomain);
	}
	
	public String getNewOrganizationalUnit()
	{
		return (String)get(DigipassAttributeIDEnum.DIGIPASSFLD_NEW_ORGANIZATIONAL_UNIT);
	}
	
	public void setNewOrganizationalUnit(String newOrganizationalUnit)
	{
		this.set(DigipassAttributeIDEnum.DIGIPASSFLD_NEW_ORGANIZATIONAL_UNIT, newOrganizationalUnit);
	}
	
	public void setSearchDownOUPath(Boolean searchDownOUPath)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_SEARCH_DOWN_OU_PATH, searchDownOUPath);
	}
	
	public String getTopOrganizationalUnit()
	{
		return (String)get(DigipassAttributeIDEnum.DIGIPASSFLD_TOP_ORGANIZATIONAL_UNIT);
	}
	
	public void setTopOrganizationalUnit(String TopOrganizationalUnit)
	{
		this.set(DigipassAttributeIDEnum.DIGIPASSFLD_TOP_ORGANIZATIONAL_UNIT, TopOrganizationalUnit);
	}
	
	/**
	 * No setter exists for this ID, so it can only be read from a list supplied through the
	 * constructor.
	 */
	public String getDigipassSoftParamsID()
	{
		return (String)get(DigipassAttributeIDEnum.DIGIPASSFLD_DPSOFT_PARAMS_ID);
	}
	
	public String getActiveLocations() 
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIV_LOCATIONS);
	}
	public void setActiveLocations(String activeLocations)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIV_LOCATIONS, activeLocations);		
	}
	/**
	 * Returns null when the attribute is absent or flagged null, not zero.
	 */
	public UnsignedInt getActiveCount() 
	{
		return (UnsignedInt) get(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIV_COUNT);
	}
	public void setActiveCount(UnsignedInt activeCount)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_ACTIV_COUNT, activeCount);		
	}
	public Date getLastActiveTime() 
	{
		XMLGregorianCalendar calExpires = (XMLGregorianCalendar) get(DigipassAttributeIDEnum.DIGIPASSFLD_LAST_ACTIV_TIME);
		return calExpires == null ? null : calExpires.toGregorianCalendar().getTime();
	}
	public void setLastActiveTime(Date lastActiveTime) throws DatatypeConfigurationException
	{
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(lastActiveTime);
		set(
				DigipassAttributeIDEnum.DIGIPASSFLD_LAST_ACTIV_TIME,
				DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar));
	}
	public String getDPDescription() 
	{
		return (String) get(DigipassAttributeIDEnum.DIGIPASSFLD_DP_DESCRIPTION);
	}
	public void setDPDescription(String dPDescription)
	{
		set(DigipassAttributeIDEnum.DIGIPASSFLD_DP_DESCRIPTION, dPDescription);		
	}
	/**
	 * Creation and modification times are read-only here; since set is private, they can only come
	 * from the list the object was built with.
	 */
	public Date getCreateTime() 
	{
		XMLGregorianCalendar calExpires = (XMLGregorianCalendar) get(DigipassAttributeIDEnum.DIGIPASSFLD_CREATE_TIME);
		return calExpires == null ? null : calExpires.toGregorianCalendar().getTime();
	}
	public Date getModifyTime() 
	{
		XMLGregorianCalendar calExpires = (XMLGregorianCalendar) get(DigipassAttributeIDEnum.DIGIPASSFLD_MODIFY_TIME);
		return calExpires == null ? null : calExpires.toGregorianCalendar().getTime();
	}	

}
