package com.cyvevex.identikey.controller.administration.handler.digipassappl;

import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.controller.administration.AdministrationSession;
import com.cyvevex.identikey.model.DigipassApplication;
import com.cyvevex.identikey.model.DigipassApplicationInfo;
import com.cyvevex.identikeyserver.identikeytypes.administration.DigipassApplCmdIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ReturnCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplAttributeSet;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplDPInfoItem;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplFieldSet;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplQueryResults;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Handler object for the Digipass Application commands
 */
public class DigipassApplicationHandler {

	// Data fields
	private AdministrationSession m_session;

	/**
	 * Constructor
	 * @param session Session object of administration controller
	 */
	public DigipassApplicationHandler(AdministrationSession session) {
		// Each command reads the admin service and session ID from this session at call time.
		// execute and query may also mark the session expired.
		m_session = session;
	}

	/**
	 * Execute a Digipass Application command
	 * @param cmd The command code to be executed
	 * @param digipassAppl The Digipass Application on which execute the command
	 * @return The result of execution
	 */
	private DigipassApplicationCommandResponse execute(DigipassApplCmdIDEnum cmd, DigipassApplication digipassAppl) {
		// Any exception in the try, whether from the service call or from reading its results,
		// yields the same fallback response with codes -1 and error -999. A failure reported by
		// the server without an exception is returned with the server's own codes instead.
		DigipassApplicationCommandResponse response;
		try {
			DigipassApplResults results = m_session.getAdminService().digipassapplExecute(m_session.getSessionID(), cmd, digipassAppl);

			// Only a failure with status STAT_ADMIN_SESSION_STOPPED expires the local session. The
			// response is still built below, so the caller also receives the server's codes and
			// errors.
			if (results.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE
					&& results.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED) { // check session expiration
				// Session expired from server
				m_session.expireSession();
			}
			// Convert IdentiKey generated values to model object
			DigipassApplication newDigipassAppl = results.getResultAttribute() == null ? null : new DigipassApplication(results.getResultAttribute().getAttributes());
			// The DP info list is optional. When it is absent, the model gets no info fields
			// rather than an empty set.
			if (newDigipassAppl != null && results.getResultDPInfoList() != null) {
				// Sorted by field name. If the same name appears twice, the later value replaces
				// the earlier one.
				Map<String, String> newFields = new TreeMap<String, String>();
				for (DigipassApplDPInfoItem uninterpretedField : results.getResultDPInfoList()) { 
					newFields.put(uninterpretedField.getName(), uninterpretedField.getValue());
				}
				newDigipassAppl.setInfoFields(new DigipassApplicationInfo(newFields));
			}
			
			response = new DigipassApplicationCommandResponse(newDigipassAppl);
			// Codes are copied as the server sent them, so a refused command shows up through
			// these codes, not through the catch block.
			response.setReturnCode(results.getResultCodes().getReturnCode());
			response.setStatusCode(results.getResultCodes().getStatusCode());
			// Convert Error Stack, if any
			if (results.getErrorStack() != null) {
				List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
				// Errors keep the server's order, each with its own code and description.
				for(Error serverError : results.getErrorStack().getErrors()) {
					errorStack.add(new IdentikeyError(serverError.getErrorCode(), serverError.getErrorDesc()));
				}
				response.setErrorStack(errorStack);
			}
		} catch (Exception e) {
			// Fallback for any exception. No results are attached, so getResults() returns null,
			// and a single -999 error is added.
			response = new DigipassApplicationCommandResponse();
			response.setReturnCode(-1);
			response.setStatusCode(-1);
			response.addError(new IdentikeyError(-999, "Service is not available"));
		}
		return response;
	}

	/**
	 * Query Digipass Applications
	 * @param criteria Query search criteria
	 * @param fields Interested fields
	 * @return The result of query
	 */
	private DigipassApplicationQueryResponse query(DigipassApplication criteria, DigipassApplFieldSet fields) {
		// Like execute, but returns a list of models and requests only the attributes named in
		// fields.
		DigipassApplicationQueryResponse response;
		try {
			// Session expiry, code copying and the catch-all fallback follow the same rules as
			// execute.
			DigipassApplQueryResults results = m_session.getAdminService().digipassapplQuery(m_session.getSessionID(), criteria, fields, null);
			if (results.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE
					&& results.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED) { // check session expiration
				// Session expired from server
				m_session.expireSession();
			}
			// Stays null when the server returns no result attribute. A result attribute with an
			// empty list gives an empty list instead.
			List<DigipassApplication> digipassApplList = null;
			if (results.getResultAttribute() != null) {
				// Convert IdentiKey generated values to model objects
				digipassApplList = new ArrayList<DigipassApplication>();
				// One model object per attribute set, in the order the server returned them.
				for (DigipassApplAttributeSet digipassApplAttributeSet : results.getResultAttribute().getAttributeList()) {
					digipassApplList.add(new DigipassApplication(digipassApplAttributeSet.getAttributes()));
				}
			}
			
			response = new DigipassApplicationQueryResponse(digipassApplList);
			response.setReturnCode(results.getResultCodes().getReturnCode());
			response.setStatusCode(results.getResultCodes().getStatusCode());
			// Convert Error Stack, if any
			if (results.getErrorStack() != null) {
				List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
				for(Error serverError : results.getErrorStack().getErrors()) {
					errorStack.add(new IdentikeyError(serverError.getErrorCode(), serverError.getErrorDesc()));
				}
				response.setErrorStack(errorStack);
			}
		} catch (Exception e) {
			// Same fallback as execute. getResults() on this response returns null, just as it
			// does when no result attribute came back.
			response = new DigipassApplicationQueryResponse();
			response.setReturnCode(-1);
			response.setStatusCode(-1);
			response.addError(new IdentikeyError(-999, "Service is not available"));
		}
		return response;
	}

	/**
	 * Activate a Digipass Application
	 * @param deviceSerialNumber Serial number of the device to activate
	 * @param applicationName Name of the application to activate
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse activate(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		// Activation and deactivation both use the UPDATE command. Only the active flag differs,
		// and no other attribute is set.
		digipassAppl.setActive(true);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_UPDATE, digipassAppl);
	}

	/**
	 * Creates an EMV-CAP Digipass Application from input Digipass Application
	 * @param digipassAppl Digipass Application to create
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse createEmvCap(DigipassApplication digipassAppl) {
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_CREATE_EMVCAP, digipassAppl);
	}

	/**
	 * Deactivate a Digipass Application
	 * @param deviceSerialNumber Serial number of the device to deactivate
	 * @param applicationName Name of the application to deactivate
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse deactivate(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		// Same UPDATE command as activate, with the active flag cleared.
		digipassAppl.setActive(false);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_UPDATE, digipassAppl);
	}

	/**
	 * Delete a Digipass Application
	 * @param deviceSerialNumber Serial number of the device to delete
	 * @param applicationName Name of the application to delete
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse delete(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		// Serial number and application name identify the target application. For most commands in
		// this class they are the only input.
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_DELETE, digipassAppl);
	}

	/**
	 * Disable a PIN for a Digipass Application
	 * @param deviceSerialNumber Serial number of the device
	 * @param applicationName Name of the application on which disable the PIN
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse disablePinSupport(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_DISABLE_PIN, digipassAppl);
	}

	/**
	 * Enable a PIN for a Digipass Application
	 * @param deviceSerialNumber Serial number of the device
	 * @param applicationName Name of the application on which enable the PIN
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse enablePinSupport(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_ENABLE_PIN, digipassAppl);
	}

	/**
	 * Force PIN Change
	 * @param deviceSerialNumber Serial Number of the device
	 * @param applicationName Name of the application to force PIN change
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse forcePINChange(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_FORCE_PIN_CHANGE, digipassAppl);
	}

	/**
	 * Generate VOTP (Virtual One Time Password)
	 * @param deviceSerialNumber Serial number of the VOTP Digipass
	 * @param applicationName Name of the VOTP application
	 * @param deliveryMethodCode Delivery Method
	 * @param mobile	Mobile number
	 * @param email	E-mail address
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse genVirtualOTP(String deviceSerialNumber, String applicationName,
			String deliveryMethodCode, String mobile, String email) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		// Delivery method, mobile and email are passed as given. Nothing here checks which of them
		// the delivery method needs.
		digipassAppl.setDeliveryMethod(deliveryMethodCode);
		digipassAppl.setMobile(mobile);
		digipassAppl.setEmail(email);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_GEN_VOTP, digipassAppl);
	}

	/**
	 * Get Information about a Digipass Application
	 * @param deviceSerialNumber Serial Number of the Digipass device
	 * @param applicationName Name of the application on which get information
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse getInformation(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_GETINFO, digipassAppl);
	}

	/**
	 * Reset a Digipass Application
	 * @param deviceSerialNumber Serial number of the device to reset
	 * @param applicationName Name of the application to reset
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse resetAppl(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_RESET_APPL, digipassAppl);
	}

	/**
	 * Reset Error Count for a Digipass Application
	 * @param deviceSerialNumber Serial number of the device
	 * @param applicationName Name of the application
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse resetErrorCount(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_RESET_ERROR_COUNT, digipassAppl);
	}

	/**
	 * Reset PIN of a Application
	 * @param deviceSerialNumber Serial number of the device on which reset the PIN
	 * @param applicationName Name of the application on which reset the PIN
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse resetPIN(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_RESET_PIN, digipassAppl);
	}

	/**
	 * Set Event Counter
	 * @param deviceSerialNumber Serial number of the device on which set the Event counter
	 * @param applicationName Name of the application on which set the Event counter
	 * @param eventCounter New value to assign as Event counter
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse setEventCounter(String deviceSerialNumber, String applicationName,
			String eventCounter) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		// The counter stays a string, with no parsing or range check here.
		digipassAppl.setEventCounter(eventCounter);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_SET_EVENT_COUNTER, digipassAppl);
	}

	/**
	 * Set New PIN for a Digipass Application
	 * @param deviceSerialNumber Serial number of the device on which set the PIN
	 * @param applicationName Name of the application on which set the PIN
	 * @param newPIN New PIN to assign to the application of the Digipass device
	 * @param confirmNewPIN Confirmation of New PIN
	 * @return Result of operation
	 */
	public DigipassApplicationCommandResponse setPIN(String deviceSerialNumber, String applicationName, String newPIN,
			String confirmNewPIN) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		// Both values are sent, and this method does not compare them.
		digipassAppl.setNewPIN(newPIN);
		digipassAppl.setConfirmNewPIN(confirmNewPIN);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_SET_PIN, digipassAppl);
	}

	/**
	 * Test One Time Password for a Digipass Application
	 * @param deviceSerialNumber Serial number of the device to test
	 * @param applicationName Name of the application to test
	 * @param challengeHex Challenge, set only if not empty
	 * @param responseHex Response, set only if not empty
	 * @return Result of the test
	 */
	public DigipassApplicationCommandResponse testApplication(String deviceSerialNumber, String applicationName,
			String challengeHex, String responseHex) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		// A null or empty challenge or response leaves the attribute unset instead of sending an
		// empty string.
		if(challengeHex != null && !"".equals(challengeHex))
			digipassAppl.setChallenge(challengeHex);
		if(responseHex != null && !"".equals(responseHex))
			digipassAppl.setResponse(responseHex);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_TEST_OTP, digipassAppl);
	}

	/**
	 * Test Signature for a Digipass Application
	 * @param deviceSerialNumber Serial number of the device to test
	 * @param applicationName Name of the application to test
	 * @param dataList Data for Signature test
	 * @param signatureHex Signature Response
	 * @return Result of the test
	 */
	public DigipassApplicationCommandResponse testSignature(String deviceSerialNumber, String applicationName,
			List<String> dataList, String signatureHex) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		// The signature is set even when null or empty, unlike challenge and response in
		// testApplication.
		digipassAppl.setSignature(signatureHex);
		// Fall through on purpose: fill every data field up to the list size
		switch(dataList.size()) {
		case 8:
			digipassAppl.setDataField8(dataList.get(7));
		case 7:
			digipassAppl.setDataField7(dataList.get(6));
		case 6:
			digipassAppl.setDataField6(dataList.get(5));
		case 5:
			digipassAppl.setDataField5(dataList.get(4));
		case 4:
			digipassAppl.setDataField4(dataList.get(3));
		case 3:
			digipassAppl.setDataField3(dataList.get(2));
		case 2:
			digipassAppl.setDataField2(dataList.get(1));
		case 1:
			digipassAppl.setDataField1(dataList.get(0));
			break;
		}
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_TEST_SIGNATURE, digipassAppl);
	}

	/**
	 * Unlock Application
	 * @param deviceSerialNumber Serial number of the Digipass device
	 * @param applicationName Name of the application on which unlock
	 * @param unlockChallenge Unlock Challenge of the application to unlock
	 * @return Result of the operation
	 */
	public DigipassApplicationCommandResponse unlock(String deviceSerialNumber, String applicationName,
			String unlockChallenge) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		digipassAppl.setUnlockChallenge(unlockChallenge);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_UNLOCK, digipassAppl);
	}

	/**
	 * View single Digipass Application
	 * @param deviceSerialNumber Serial number of the device on which show the application to view
	 * @param applicationName Name of the application to show
	 * @return Result of the operation
	 */
	public DigipassApplicationCommandResponse view(String deviceSerialNumber, String applicationName) {
		// Create a Digipass Application based on input fields
		DigipassApplication digipassAppl = new DigipassApplication();
		digipassAppl.setSerialNumber(deviceSerialNumber);
		digipassAppl.setApplicationName(applicationName);
		
		// Execute operation
		return execute(DigipassApplCmdIDEnum.DIGIPASSAPPLCMD_VIEW, digipassAppl); 
	}

	/**
	 * Search Digipass Applications
	 * @param criteria Search criteria
	 * @return Search results
	 */
	public DigipassApplicationQueryResponse search(DigipassApplication criteria) {
		// Prepare interested fields (Serial Number and Application Name)
		DigipassApplFieldSet fields = new DigipassApplFieldSet();
		// Only these two attribute IDs are requested. Add an ID here to ask for more attributes in
		// each result.
		fields.getAttributeID().add(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_SERNO);
		fields.getAttributeID().add(DigipassApplAttributeIDEnum.DIGIPASSAPPLFLD_APPL_NAME);
		
		// Execute operation
		return query(criteria, fields);
	}

}
