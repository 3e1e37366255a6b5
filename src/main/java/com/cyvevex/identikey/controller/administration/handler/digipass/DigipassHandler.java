package com.cyvevex.identikey.controller.administration.handler.digipass;

import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.controller.administration.AdministrationSession;
import com.cyvevex.identikey.model.Digipass;
import com.cyvevex.identikeyserver.identikeytypes.administration.DigipassCmdIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ReturnCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassAttributeSet;
import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassFieldSet;
import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassQueryResults;
import com.cyvevex.identikeyserver.identikeytypes.digipasstypes.DigipassResults;

import java.util.ArrayList;
import java.util.List;

import org.w3._2001.xmlschema.UnsignedInt;

/**
 * Runs Digipass commands and searches for one administration session. Each public method builds a
 * Digipass holding only the fields it needs, then delegates to execute or query. Those two never
 * throw: every failure is folded into the returned response.
 */
public class DigipassHandler {

	/**
	 * The session.
	 */
	private AdministrationSession m_session;

	/**
	 * Constructor.
	 * @param _session The session.
	 */
	public DigipassHandler(AdministrationSession _session) {
		super();
		m_session = _session;
	}

	/**
	 * Executes a command.
	 * @param _code The command code.
	 * @param _digipass The Digipass to be used for the command.
	 * @return The command response.
	 */
	private DigipassCommandResponse execute(DigipassCmdIDEnum _code, Digipass _digipass) {
		// Any exception thrown in the try block is turned into a response with return and status
		// code -1 and error -999. That includes missing result codes; a missing result attribute
		// gives null results.
		DigipassCommandResponse response;

		try {
			// Call service
			DigipassResults results = m_session.getAdminService().digipassExecute(
					m_session.getSessionID(),
					_code,
					_digipass);

			// Check for service interruption statuses
			if((results.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE) &&
					(results.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)) {

				// Set session as expired
				m_session.expireSession();

			}

			// Build response
			List<IdentikeyError> errors;
			// When the server reports a stopped admin session, the session has already been marked
			// expired at this point. The response is still built and carries the server's own
			// codes.
			response = new DigipassCommandResponse(results.getResultAttribute() == null ? null : new Digipass(results.getResultAttribute().getAttributes()));
			response.setReturnCode(results.getResultCodes().getReturnCode());
			response.setStatusCode(results.getResultCodes().getStatusCode());
			// The error stack is optional. When it is absent, setErrorStack is not called at all.
			if(results.getErrorStack() != null) {
				errors = new ArrayList<IdentikeyError>();
				for(com.cyvevex.identikeyserver.identikeytypes.basictypes.Error error : results.getErrorStack().getErrors()) {
					errors.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
				}
				response.setErrorStack(errors);
			}
		}
		catch(Exception exception) {

			// Build response
			response = new DigipassCommandResponse();
			// Both codes at -1 with error -999 mark a failure inside this call, not a result
			// returned by the server.
			response.setReturnCode(-1);
			response.setStatusCode(-1);
			response.addError(new IdentikeyError(-999, "Service is not available"));

		}

		return response;
	}

	/**
	 * Performs a query of Digipasses.
	 * @param _query A Digipass that will be used as a query parameter.
	 * @param _fields The returned fields.
	 * @return The query response.
	 */
	private DigipassQueryResponse query(Digipass _query, DigipassFieldSet _fields) {
		// Follows the same rules as execute. A stopped session expires it, and any exception
		// becomes the -1/-999 response with a null result list.
		DigipassQueryResponse response;

		try {
			// Call service
			DigipassQueryResults results = m_session.getAdminService().digipassQuery(
					m_session.getSessionID(),	
					_query,
					_fields,
					null);

			// Check for service interruption statuses
			if((results.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE) &&
					(results.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)) {

				// Set session as expired
				m_session.expireSession();

			}

			// Build the response
			List<com.cyvevex.identikey.model.Digipass> resultDigipasses = null;
			// With no result attribute, the response carries a null list, not an empty one.
			// Callers must handle both cases.
			if(results.getResultAttribute() != null) {
				resultDigipasses = new ArrayList<com.cyvevex.identikey.model.Digipass>();
				for(DigipassAttributeSet digipassAttributes : results.getResultAttribute().getAttributeList()) {
					resultDigipasses.add(new Digipass(digipassAttributes.getAttributes()));
				}
			}

			List<IdentikeyError> errors;
			response = new DigipassQueryResponse(resultDigipasses);
			response.setReturnCode(results.getResultCodes().getReturnCode());
			response.setStatusCode(results.getResultCodes().getStatusCode());
			if(results.getErrorStack() != null) {
				errors = new ArrayList<IdentikeyError>();
				for(com.cyvevex.identikeyserver.identikeytypes.basictypes.Error error : results.getErrorStack().getErrors()) {
					errors.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
				}
				response.setErrorStack(errors);
			}
		}
		catch(Exception exception) {

			// Build response
			response = new DigipassQueryResponse();
			response.setReturnCode(-1);
			response.setStatusCode(-1);
			response.addError(new IdentikeyError(-999, "Service is not available"));

		}

		return response;
	}

	/**
	 * Assigns a Digipass.
	 * @param _domain The new domain.
	 * @param _serialNumber The Digipass serial number.
	 * @param _userID The User ID.
	 * @param _gracePeriod The grace period.
	 * @return The command response.
	 */
	public DigipassCommandResponse assign(String _domain, String _serialNumber, String _userID, UnsignedInt _gracePeriod) {
		// Build Digipass
		Digipass digipass = new Digipass();
		digipass.setSerialNumber(_serialNumber);
		digipass.setAssignedUserID(_userID);
		digipass.setDomain(_domain);
		try {
			// A null grace period is sent as 0. An exception while setting it is swallowed, which
			// leaves the grace period unset while the assign still runs.
			digipass.setGracePeriodDays(_gracePeriod != null ? _gracePeriod : new UnsignedInt(0L));
		}
		catch(Exception exception) {
			// Do nothing
		}

		// Execute command
		return execute(DigipassCmdIDEnum.DIGIPASSCMD_ASSIGN, digipass);
	}

	/**
	 * Deletes a Digipass.
	 * @param _serialNumber The Digipass serial number.
	 * @return The command response.
	 */
	public DigipassCommandResponse delete(String _serialNumber) {
		// Build Digipass
		Digipass digipass = new Digipass();
		digipass.setSerialNumber(_serialNumber);

		// Execute command
		return execute(DigipassCmdIDEnum.DIGIPASSCMD_DELETE, digipass);
	}

	/**
	 * Moves a Digipass.
	 * @param _oldDomain The old domain.
	 * @param _serialNumber The Digipass serial number.
	 * @param _newDomain The new domain.
	 * @param _newOU The new organization unit.
	 * @return The command response.
	 */
	public DigipassCommandResponse move(String _oldDomain, String _serialNumber, String _newDomain, String _newOU) {
		// Build Digipass
		Digipass digipass = new Digipass();
		digipass.setSerialNumber(_serialNumber);
		digipass.setNewDomain(_newDomain);
		// The current domain goes in the ordinary domain field, next to the new domain.
		digipass.setDomain(_oldDomain);
		// A null or empty new organizational unit is left unset on the command Digipass.
		if((_newOU != null) && (!"".equals(_newOU))) {
			digipass.setNewOrganizationalUnit(_newOU);
		}

		// Execute command
		return execute(DigipassCmdIDEnum.DIGIPASSCMD_MOVE, digipass);
	}

	/**
	 * Resets the activation of a Digipass.
	 * @param _serialNumber The Digipass serial number.
	 * @return The command response.
	 */
	public DigipassCommandResponse resetActivation(String _serialNumber) {
		// Build Digipass
		Digipass digipass = new Digipass();
		digipass.setSerialNumber(_serialNumber);

		// Execute command
		return execute(DigipassCmdIDEnum.DIGIPASSCMD_RESET_ACTIVATION, digipass);
	}

	/**
	 * Unassigns a Digipass.
	 * @param _serialNumber The Digipass serial number.
	 * @return The command response.
	 */
	public DigipassCommandResponse unassign(String _serialNumber) {
		// Build Digipass
		Digipass digipass = new Digipass();
		digipass.setSerialNumber(_serialNumber);

		// Execute command
		return execute(DigipassCmdIDEnum.DIGIPASSCMD_UNASSIGN, digipass);
	}

	/**
	 * Updates a Digipass.
	 * @param _digipass The Digipass.
	 * @return The command response.
	 */
	public DigipassCommandResponse update(Digipass _digipass) {
		// Execute command
		return execute(DigipassCmdIDEnum.DIGIPASSCMD_UPDATE, _digipass);
	}

	/**
	 * Views a Digipass.
	 * @param _serialNumber The Digipass serial number.
	 * @return The command response.
	 */
	public DigipassCommandResponse view(String _serialNumber) {
		// Build Digipass
		Digipass digipass = new Digipass();
		digipass.setSerialNumber(_serialNumber);

		// Execute command
		return execute(DigipassCmdIDEnum.DIGIPASSCMD_VIEW, digipass);
	}

	/**
	 * Searches Digipasses.
	 * @param _params The search parameters.
	 * @return The Digipass query response.
	 */
	public DigipassQueryResponse search(DigipassSearchParams _params) {
		// Build Digipass
		Digipass digipass = new Digipass();
		// _params is dereferenced without a check, so a null argument throws NullPointerException
		// before any service call.
		String param;
		DigipassSearchParams.SearchChoice choice;

		// Serial Number
		param = _params.getSerialNumber();
		// Each string criterion is copied only when it is neither null nor empty. Unset criteria
		// are not added to the query Digipass.
		if((param != null) && (!"".equals(param))) {
			digipass.setSerialNumber(param);
		}

		// To Serial Number
		param = _params.getToSerialNumber();
		// The to serial number is copied on its own, even when no serial number is given.
		if((param != null) && (!"".equals(param))) {
			digipass.setToSerialNumber(param);
		}

		// Domain
		param = _params.getDomain();
		if((param != null) && (!"".equals(param))) {
			digipass.setDomain(param);
		}

		// Organizational Unit
		param = _params.getOrganizationalUnit();
		if((param != null) && (!"".equals(param))) {
			digipass.setOrganizationalUnit(param);
		}

		// Description
		param = _params.getDPDescription();
		if((param != null) && (!"".equals(param))) {
			digipass.setDPDescription(param);
		}

		// Type
		param = _params.getDigipassType();
		if((param != null) && (!"".equals(param))) {
			digipass.setDigipassType(param);
		}

		// Application Name
		param = _params.getApplicationName();
		if((param != null) && (!"".equals(param))) {
			// The application name and type criteria are set as the active application names and
			// types.
			digipass.setActiveApplicationNames(param);
		}

		// Application Type
		param = _params.getApplicationType();
		if((param != null) && (!"".equals(param))) {
			digipass.setActiveApplicationTypes(param);
		}

		// Assign Status
		choice = _params.getAssignStatus();
		// Either adds no status criterion. Yes maps to "Assigned", and any other value, including
		// null, maps to "Unassigned".
		if(choice != DigipassSearchParams.SearchChoice.Either) {
			digipass.setAssignStatus(choice == DigipassSearchParams.SearchChoice.Yes ? "Assigned" : "Unassigned");
		}

		// Only these seven attributes are requested, so every returned Digipass carries only
		// serial number, domain, OU, description, type, assigned user ID and assign status.
		DigipassFieldSet fields = new DigipassFieldSet();
		fields.getAttributeID().add(DigipassAttributeIDEnum.DIGIPASSFLD_SERNO);
		fields.getAttributeID().add(DigipassAttributeIDEnum.DIGIPASSFLD_DOMAIN);
		fields.getAttributeID().add(DigipassAttributeIDEnum.DIGIPASSFLD_ORGANIZATIONAL_UNIT);
		fields.getAttributeID().add(DigipassAttributeIDEnum.DIGIPASSFLD_DP_DESCRIPTION);
		fields.getAttributeID().add(DigipassAttributeIDEnum.DIGIPASSFLD_DPTYPE);
		fields.getAttributeID().add(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGNED_USERID);
		fields.getAttributeID().add(DigipassAttributeIDEnum.DIGIPASSFLD_ASSIGN_STATUS);
		return query(digipass, fields);
	}

}
