package com.cyvevex.identikey.controller.provisioning;

import com.cyvevex.identikey.controller.ConfigurationBean;
import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.model.Provisioning;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.provisioning.ProvisionCmdIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.provisioningtypes.ProvisioningResults;
import com.cyvevex.identikeyserver.scenarios.provisioning.ProvisioningPortType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;

/**
 * This class sends provisioning requests to the server as SOAP messages,
 * falling back to the backup server when the primary one fails, and returns
 * the server results to the caller.
 */
public class ProvisioningBean {

	/**
	 * Sends one provisioning command to the primary SOAP URL and, if anything in that attempt
	 * throws, once more to the backup URL. Only when both attempts throw does it return a response
	 * with return and status codes -1 and error -999; no exception leaves this method.
	 */
	private ProvisioningCommandResponse execute(ProvisionCmdIDEnum cmdID,
			Provisioning prov) {
		ProvisioningResults results;
		try {

			// A new port is built for each call, so the endpoint set below applies to this
			// request's port only.
			ProvisioningPortType port = new com.cyvevex.identikeyserver.scenarios.provisioning.Provisioning()
					.getProvisioningPortType();

			String soapurl = ConfigurationBean.getInstance()
					.getPrimarySoapURL();
			BindingProvider bp = (BindingProvider) port;
			Map<String, Object> context = bp.getRequestContext();
			// Replaces the endpoint from the service description with the configured primary URL.
			context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, soapurl);

			results = port.provisioningExecute(cmdID, prov);

		} catch (Exception ex1) {

			// The backup attempt builds its own port, points it at the backup URL and sends the
			// same command and model once.
			try {

				ProvisioningPortType port = new com.cyvevex.identikeyserver.scenarios.provisioning.Provisioning()
						.getProvisioningPortType();
				String bkpUrl = ConfigurationBean.getInstance()
						.getBackupSoapURL();
				BindingProvider bp = (BindingProvider) port;
				Map<String, Object> context = bp.getRequestContext();
				context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, bkpUrl);
				results = port.provisioningExecute(cmdID, prov);

			} catch (Exception ex2) {
				// Both servers failed. The caller gets codes -1 and error -999 instead of an
				// exception, and no result model.
				ProvisioningCommandResponse response = new ProvisioningCommandResponse();
				response.setReturnCode(-1);
				response.setStatusCode(-1);
				response.addError(new IdentikeyError(-999,
						"Service is not available"));
				return response;
			}
		}

		// The reply attributes are wrapped in a new Provisioning model, and the return and status
		// codes are copied as the server sent them.
		ProvisioningCommandResponse response = new ProvisioningCommandResponse(results.getResultAttribute() == null ? null :
				new Provisioning(results.getResultAttribute().getAttributes()));
		response.setReturnCode(results.getResultCodes().getReturnCode());
		response.setStatusCode(results.getResultCodes().getStatusCode());

		// When the reply has no error stack, setErrorStack is never called. Each server error
		// becomes an IdentikeyError with the same code and description, in the same order.
		if (results.getErrorStack() != null) {
			List<IdentikeyError> errors = new ArrayList<IdentikeyError>();
			for (Error error : results.getErrorStack().getErrors()) {
				errors.add(new IdentikeyError(error.getErrorCode(), error
						.getErrorDesc()));
			}

			response.setErrorStack(errors);
		}

		return response;
	}

	/**
	 * Builds a REGISTER request. Component type and user ID are always set, even when null. Every
	 * other value is set only when it is non-null and non-empty, so an empty string counts as
	 * absent.
	 */
	private ProvisioningCommandResponse register(String pComponent,
			String domain, String userID, String staticPassword,
			String customEncryptionPassword, String alea, String clientHash) {
		Provisioning prov = new Provisioning();
		prov.setComponentType(pComponent);
		prov.setUserID(userID);

		if (domain != null && !"".equals(domain))
			prov.setDomain(domain);

		if (staticPassword != null && !"".equals(staticPassword))
			prov.setStaticPassword(staticPassword);

		if (customEncryptionPassword != null
				&& !"".equals(customEncryptionPassword))
			prov.setCustomEncryptionPassword(customEncryptionPassword);

		if (alea != null && !"".equals(alea))
			prov.setAlea(alea);

		if (clientHash != null && !"".equals(clientHash))
			prov.setClientHash(clientHash);

		return execute(ProvisionCmdIDEnum.PROVISIONCMD_REGISTER, prov);
	}

	/**
	 * Builds an ASSIGN request under the same rule: component type and user ID always, other
	 * values only when non-empty. The custom encryption password goes into the CESPR field.
	 */
	private ProvisioningCommandResponse assign(String pComponent,
			String domain, String userID, String staticPassword,
			String serialNumber, String challenge, String custEncPassword,
			String serverPublicKey) {
		Provisioning prov = new Provisioning();
		prov.setComponentType(pComponent);
		prov.setUserID(userID);

		if (domain != null && !"".equals(domain))
			prov.setDomain(domain);

		if (serialNumber != null && !"".equals(serialNumber))
			prov.setSerialNumber(serialNumber);

		if (staticPassword != null && !"".equals(staticPassword))
			prov.setStaticPassword(staticPassword);

		if (challenge != null && !"".equals(challenge))
			prov.setChallenge(challenge);

		if (custEncPassword != null && !"".equals(custEncPassword))
			prov.setCESPR(custEncPassword);

		if (serverPublicKey != null && !"".equals(serverPublicKey))
			prov.setServerPublicKey(serverPublicKey);

		return execute(ProvisionCmdIDEnum.PROVISIONCMD_ASSIGN, prov);
	}

	/**
	 * Builds an ACTIVATE request. The device response is always set, even when null. The other
	 * values follow the non-empty rule used by register and assign.
	 */
	private ProvisioningCommandResponse activate(String pComponent,
			String domain, String userID, String newStaticPassword,
			String confirmNewStaticPassword, String serialNumber,
			String challenge, String response, String serverPublicKey) {
		Provisioning prov = new Provisioning();
		prov.setComponentType(pComponent);
		prov.setUserID(userID);
		prov.setDPResponse(response);

		if (domain != null && !"".equals(domain))
			prov.setDomain(domain);

		if (newStaticPassword != null && !"".equals(newStaticPassword))
			prov.setNewStaticPassword(newStaticPassword);

		if (confirmNewStaticPassword != null
				&& !"".equals(confirmNewStaticPassword))
			prov.setConfirmNewStaticPassword(confirmNewStaticPassword);

		if (serialNumber != null && !"".equals(serialNumber))
			prov.setSerialNumber(serialNumber);

		if (challenge != null && !"".equals(challenge))
			prov.setChallenge(challenge);

		if (serverPublicKey != null && !"".equals(serverPublicKey))
			prov.setServerPublicKey(serverPublicKey);

		return execute(ProvisionCmdIDEnum.PROVISIONCMD_ACTIVATE, prov);
	}

	// Public Methods for DP110

	/**
	 * This function will assign a DP110 through the server.
	 * 
	 * @param domain
	 *            The user domain.
	 * @param userID
	 *            The user ID.
	 * @param staticPassword
	 *            The user's static password.
	 * @param serialNumber
	 *            The serial number of the device to assign.
	 * @param challenge
	 *            The device's challenge.
	 * @param cespr
	 *            The customer encrypted password (optional) (can be null).
	 * @param serverPublicKey
	 *            The server public key.
	 * @return The result of the server following this command.
	 */
	public ProvisioningCommandResponse assignDP110(String domain,
			String userID, String staticPassword, String serialNumber,
			String challenge, String cespr, String serverPublicKey) {
		return assign(ConfigurationBean.getInstance()
				.getProvisioningDP110Component(), domain, userID,
				staticPassword, serialNumber, challenge, cespr, serverPublicKey);
	}

	/**
	 * This function will activate a DP110 through the server.
	 * 
	 * @param domain
	 *            The user domain.
	 * @param userID
	 *            The user ID.
	 * @param serialNumber
	 *            The serial number of the device to activate.
	 * @param challenge
	 *            The challenge of the device.
	 * @param response
	 *            The device's response.
	 * @param serverPublicKey
	 *            The server public key.
	 * @return The result of the server following this command.
	 */
	public ProvisioningCommandResponse activateDP110(String domain,
			String userID, String serialNumber, String challenge,
			String response, String serverPublicKey) {
		// DP110 activation sends no new static password. Both password arguments are null, so they
		// are left unset.
		return activate(ConfigurationBean.getInstance()
				.getProvisioningDP110Component(), domain, userID, null, null,
				serialNumber, challenge, response, serverPublicKey);
	}

	// Public Methods for DP4Mobile

	/**
	 * This function will register a DP4Mobile through the server.
	 * 
	 * @param domain
	 *            The user domain.
	 * @param userID
	 *            The user ID.
	 * @param staticPassword
	 *            The user's static password.
	 * @param customEncryptedPassword
	 *            The customer encrypted password (optional) (can be null).
	 * @param alea
	 *            The Mobile random value.
	 * @return The result of the server following this command.
	 */
	public ProvisioningCommandResponse registerDP4Mobile(String domain,
			String userID, String staticPassword,
			String customEncryptedPassword, String alea) {
		return register(ConfigurationBean.getInstance()
				.getProvisioningDP4MobileComponent(), domain, userID,
				staticPassword, customEncryptedPassword, alea, null);
	}

	/**
	 * This function will activate a DP4Mobile through the server.
	 * 
	 * @param domain
	 *            The user domain.
	 * @param userID
	 *            The user ID.
	 * @param serialNumber
	 *            The serial number of the device to activate.
	 * @param response
	 *            The device's response.
	 * @return The result of the server following this command.
	 */
	public ProvisioningCommandResponse activateDP4Mobile(String domain,
			String userID, String serialNumber, String response) {
		// DP4Mobile activation sends only domain, user ID, serial number and response. Challenge,
		// passwords and server public key are left unset.
		return activate(ConfigurationBean.getInstance()
				.getProvisioningDP4MobileComponent(), domain, userID, null,
				null, serialNumber, null, response, null);
	}

	// Public Methods for DP4Web

	/**
	 * This function will register a DP4Web component through the server
	 * without a static password.
	 * 
	 * @param domain
	 *            The user domain.
	 * @param userID
	 *            The user ID.
	 * @param alea
	 *            The Web random value.
	 * @param clientHash
	 *            The client hash.
	 * @return The result of the server following this command.
	 */
	public ProvisioningCommandResponse registerDP4Web(String domain,
			String userID, String alea, String clientHash) {
		// No static password or custom encryption password is sent. A null or empty alea or client
		// hash is also left out.
		return register(ConfigurationBean.getInstance()
				.getProvisioningDP4WebComponent(), domain, userID, null, null,
				alea, clientHash);
	}

	/**
	 * This function will register a DP4Web component through the server,
	 * providing the caller's own static password.
	 * 
	 * @param domain
	 *            The user domain.
	 * @param userID
	 *            The user ID.
	 * @param alea
	 *            The Web random value.
	 * @param staticPassword
	 *            The static password (optional) (can be null).
	 * @param clientHash
	 *            The client hash.
	 * @return The result of the server following this command.
	 */
	public ProvisioningCommandResponse registerDP4Web(String domain,
			String userID, String alea, String staticPassword, String clientHash) {
		// A null or empty static password makes this the same request as the four-argument
		// overload.
		return register(ConfigurationBean.getInstance()
				.getProvisioningDP4WebComponent(), domain, userID, staticPassword, null,
				alea, clientHash);
	}
	
	/**
	 * This function will activate a DP4Web component through the server.
	 * 
	 * @param domain
	 *            The user domain.
	 * @param userID
	 *            The user ID.
	 * @param newStaticPassword
	 *            The new password the user wants to define.
	 * @param confirmNewStaticPassword
	 *            Confirmation of the new password the user wants to define.
	 * @param serialNumber
	 *            The serial number of the device to activate.
	 * @param response
	 *            The DP response.
	 * @return The result of the server following this command.
	 */
	public ProvisioningCommandResponse activateDP4Web(String domain,
			String userID, String newStaticPassword,
			String confirmNewStaticPassword, String serialNumber,
			String response) {
		// Challenge and server public key are not sent for DP4Web activation.
		return activate(ConfigurationBean.getInstance()
				.getProvisioningDP4WebComponent(), domain, userID,
				newStaticPassword, confirmNewStaticPassword, serialNumber,
				null, response, null);
	}
}
