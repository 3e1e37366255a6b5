package com.cyvevex.identikey.controller.signature;

import com.cyvevex.identikey.controller.ConfigurationBean;
import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.model.Signature;
import com.cyvevex.identikey.model.Signature.RequestConfirmationCode;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.signaturetypes.SignatureResults;
import com.cyvevex.identikeyserver.scenarios.signature.SignaturePortType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;

import org.w3._2001.xmlschema.UnsignedInt;

public class SignatureBean {

	/**
	 * Sends the signature check to the primary SOAP URL and, if that attempt throws, once to the
	 * backup URL. If both throw, the reply has codes -1, error -999 and no result model.
	 */
	private SignatureCommandResponse execute(Signature signature) {
		SignatureResults results;
		try {

			SignaturePortType port = new com.cyvevex.identikeyserver.scenarios.signature.Signature()
					.getSignaturePortType();

			String soapurl = ConfigurationBean.getInstance()
					.getPrimarySoapURL();
			BindingProvider bp = (BindingProvider) port;
			Map<String, Object> context = bp.getRequestContext();
			context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, soapurl);

			results = port.authSignature(signature);

		} catch (Exception ex1) {

			try {

				SignaturePortType port = new com.cyvevex.identikeyserver.scenarios.signature.Signature()
						.getSignaturePortType();

				String bkpUrl = ConfigurationBean.getInstance()
						.getBackupSoapURL();
				BindingProvider bp = (BindingProvider) port;
				Map<String, Object> context = bp.getRequestContext();
				context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, bkpUrl);
				results = port.authSignature(signature);

			} catch (Exception ex2) {

				SignatureCommandResponse response = new SignatureCommandResponse();
				response.setReturnCode(-1);
				response.setStatusCode(-1);
				response.addError(new IdentikeyError(-999,
						"Service is not available"));
				return response;
			}
		}

		// Reply attributes become a new Signature model and the codes are copied unchanged. Server
		// errors are mapped one to one, in order, only when an error stack is present.
		SignatureCommandResponse response = new SignatureCommandResponse(results.getResultAttribute() == null ? null :
				new Signature(results.getResultAttribute().getAttributes()));
		response.setReturnCode(results.getResultCodes().getReturnCode());
		response.setStatusCode(results.getResultCodes().getStatusCode());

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
	 * This function will validate a signature over the data fields provided
	 * through the server.
	 * 
	 * @param domain
	 *            The user domain (can be null).
	 * @param userID
	 *            The user ID.
	 * @param signature
	 *            The dynamic password.
	 * @param dataFields
	 *            The data fields that represent the message signed.
	 * @param deferredDateTime
	 *            The deferred date (can be null).
	 * @param deferredEventValue
	 *            The deferred event value (can be null).
	 * @param requestConfirmCode
	 *            Indicates if a confirmation code should be requested.
	 * @return The result of the server for this function.
	 */
	public SignatureCommandResponse authSignature(String domain, String userID,
			String signature, List<String> dataFields, Date deferredDateTime,
			UnsignedInt deferredEventValue, RequestConfirmationCode requestConfirmCode) {
		return execute(buildParams(domain, userID, signature, dataFields,
				deferredDateTime, deferredEventValue, requestConfirmCode));
	}

	/**
	 * This function will validate a signature over the data fields provided
	 * through the server, using the given server public key and without
	 * requesting a confirmation code.
	 * 
	 * @param domain
	 *            The user domain (can be null).
	 * @param userID
	 *            The user ID.
	 * @param signature
	 *            The dynamic password.
	 * @param dataFields
	 *            The data fields that represent the message signed.
	 * @param deferredDateTime
	 *            The deferred date (can be null).
	 * @param deferredEventValue
	 *            The deferred event value (can be null).
	 * @param serverPublicKey
	 *            The transport key.
	 * @return The result of the server for this function.
	 */
	public SignatureCommandResponse authSignature(String domain, String userID,
			String signature, List<String> dataFields, Date deferredDateTime,
			UnsignedInt deferredEventValue, String serverPublicKey) {
		// The confirmation code is fixed to No, so it stays unset. The server public key is added
		// after the shared fields.
		Signature sig = buildParams(domain, userID, signature, dataFields,
				deferredDateTime, deferredEventValue, RequestConfirmationCode.No);
		sig.setServerPublicKey(serverPublicKey);

		return execute(sig);
	}

	/**
	 * This function will set the various data fields present in a list into the
	 * Signature model. Only the leading non-empty fields are used, up to eight.
	 * 
	 * @param signature
	 *            The Signature model instance.
	 * @param dataFields
	 *            The list of data fields to add to the model.
	 */
	private void setDataFields(Signature signature, List<String> dataFields) {
		// dataFields must not be null. This counts the leading non-null, non-empty entries,
		// stopping at the first gap or at eight. For example, ["a", "b", "", "d"] gives 2, so "d"
		// is never sent.
		int cnt = 0;

		for (String dataField : dataFields) {
			if (dataField != null && !"".equals(dataField) && cnt != 8)
				cnt++;
			else
				break;
		}

		// Each case falls through to the ones below, so a count of 3 sets fields 3, 2 and 1. Field
		// n always takes list index n - 1, and a count of 0 sets nothing.
		switch (cnt) {
		case 8:
			signature.setDataField8(dataFields.get(7));
		case 7:
			signature.setDataField7(dataFields.get(6));
		case 6:
			signature.setDataField6(dataFields.get(5));
		case 5:
			signature.setDataField5(dataFields.get(4));
		case 4:
			signature.setDataField4(dataFields.get(3));
		case 3:
			signature.setDataField3(dataFields.get(2));
		case 2:
			signature.setDataField2(dataFields.get(1));
		case 1:
			signature.setDataField1(dataFields.get(0));
		}
	}

	private Signature buildParams(String domain, String userID,
			String signatureValue, List<String> dataFields,
			Date deferredDateTime, UnsignedInt deferredEventValue,
			RequestConfirmationCode requestConfirmCode) {
		Signature signature = new Signature();
		// Component type, user ID and signature value are always set, even when null. The domain
		// is set only when it is non-empty.
		signature.setComponentType(ConfigurationBean.getInstance()
				.getSignatureComponent());
		signature.setUserID(userID);
		signature.setSignature(signatureValue);
		setDataFields(signature, dataFields);

		if (domain != null && !domain.equals(""))
			signature.setDomain(domain);

		try {
			if(deferredDateTime != null)
				signature.setDeferredDateTime(deferredDateTime);
		} catch (Exception e) {
		}

		if(deferredEventValue != null)
			signature.setDeferredEventValue(deferredEventValue);
		
		// The confirmation code is set only when it differs from No, so No leaves the model's
		// default in place. A null code is not No and is therefore set.
		if(requestConfirmCode != RequestConfirmationCode.No)
			signature.setRequestConfirmCode(requestConfirmCode);
		
		return signature;
	}
}
