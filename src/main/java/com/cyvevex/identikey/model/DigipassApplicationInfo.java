/*
 * Reads a map of information fields keyed by readable labels and turns selected entries into typed
 * answers. Flag methods return true only when the entry equals "YES" exactly, case included, and
 * false when it is absent or anything else. Count methods parse the entry as a decimal int and
 * return 0 when it is absent.
 */
package com.cyvevex.identikey.model;

import java.util.Map;
import java.util.Set;

public class DigipassApplicationInfo {

	private static final String EVENT_BASED = 		"Event Based Algorithm";
	private static final String TIME_BASED = 		"Time Based Algorithm";
	private static final String PIN_SUPPORTED = 	"PIN Supported";
	private static final String PIN_ENABLED = 		"PIN Enabled";
	private static final String PIN_CHANGE_ON = 	"PIN Change On";
	private static final String VIRTUAL_TOKEN_ENABLED = "Virtual Token Enabled";
	private static final String UNLOCK_SUPPORTED = 	"Unlock Supported";
	private static final String MAXIMUM_INPUT_FIELDS = "Maximum Input Fields";
	private static final String PIN_MINIMUM_LENGTH = "PIN Minimum Length";
	private static final String ERROR_COUNT = 		"Error Count";

	private static final String YES = "YES";

	/**
	 * The constructor keeps the given map reference, and getFields hands back that same reference,
	 * so changes through either side show in every accessor; a null map makes the accessors throw
	 * NullPointerException.
	 */
	private Map<String, String> m_applicationInfo; 

	public DigipassApplicationInfo(Map<String, String> info) {
		m_applicationInfo = info;
	}

	public Map<String, String> getFields() {
		return m_applicationInfo;  
	}

	public Set<Map.Entry<String, String>> getFieldsEntry() {
		return m_applicationInfo.entrySet();
	}

	public Boolean isEventBased() {
		String eventField = m_applicationInfo.get(EVENT_BASED); 
		// The comparison is case-sensitive, so "Yes" or "yes" reads as false, as in every other
		// flag method here.
		return (eventField != null ? eventField.equals(YES) : false);				
	}	

	public Boolean isTimeBased() {
		String timeField = m_applicationInfo.get(TIME_BASED); 
		return (timeField != null ? timeField.equals(YES):false);
	}

	public Boolean isPINSupported() {
		String pinSupportField = m_applicationInfo.get(PIN_SUPPORTED); 
		return (pinSupportField != null ? pinSupportField.equals(YES) : false);
	}

	public Boolean isPINSupportEnabled() {
		String pinSupportField = m_applicationInfo.get(PIN_ENABLED); 
		return (pinSupportField != null ? pinSupportField.equals(YES) : false);
	}

	public Boolean isPINChangOn() {
		String pinChangeOnField = m_applicationInfo.get(PIN_CHANGE_ON); 
		return (pinChangeOnField != null ? pinChangeOnField.equals(YES) : false);
	}

	public Boolean isVirtualDPEnabled() {
		String virtualTokenField = m_applicationInfo.get(VIRTUAL_TOKEN_ENABLED); 
		return (virtualTokenField != null ? virtualTokenField.equals(YES) : false);
	}

	public Boolean isUnlockSupport() {
		String unlockField = m_applicationInfo.get(UNLOCK_SUPPORTED); 
		return (unlockField != null ? unlockField.equals(YES) : false);
	}
	
	public Integer getMaximumInputFields() {
		String maxInputField = m_applicationInfo.get(MAXIMUM_INPUT_FIELDS);		
		// A present but non-numeric entry, such as "" or "n/a", makes Integer.parseInt throw
		// NumberFormatException instead of falling back to 0; the same holds for the PIN length
		// and error count.
		return (maxInputField != null ? Integer.parseInt(maxInputField) : 0 );
	}

	public Integer getMinimumPINLength() {
		String minPINLengthField = m_applicationInfo.get(PIN_MINIMUM_LENGTH);		
		return (minPINLengthField != null ? Integer.parseInt(minPINLengthField) : 0 );
	}

	public Integer getErrorCount() {
		String errorCountField = m_applicationInfo.get(ERROR_COUNT);		
		return (errorCountField != null ? Integer.parseInt(errorCountField) : 0 );
	}
}
