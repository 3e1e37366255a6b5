package com.cyvevex.identikey.controller.emvcapauthentication;

import com.cyvevex.identikey.controller.ConfigurationBean;
import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.model.EmvCapAuthentication;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.emvcaptypes.EmvCapResults;
import com.cyvevex.identikeyserver.scenarios.emvcapauthentication.EmvCapAuthenticationPortType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.BindingProvider;

/**
 * Client for the EMV-CAP authentication scenario of the server.
 * 
 */
public class EmvCapAuthenticationBean {

  /**
   * Calls the primary server, then the backup on any exception. If both fail, it returns a
   * response with codes of -1 and error -999 and null results. Unlike AuthenticationBean,
   * converting results happens outside the try, so a malformed reply does not cause a backup
   * attempt. Instead it throws to the caller.
   */
  private EmvCapAuthenticationCommandResponse execute(EmvCapAuthentication emvCapAuthentication) {

    EmvCapResults results;
    try {
      // A new port is built per attempt, so the endpoint override stays with this attempt only.
      EmvCapAuthenticationPortType portType = new com.cyvevex.identikeyserver.scenarios.emvcapauthentication.EmvCapAuthentication()
          .getEmvCapAuthenticationPortType();
      String primaryURL = ConfigurationBean.getInstance().getPrimarySoapURL();
      ((BindingProvider) portType).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, primaryURL);

      results = portType.authUserEmvCap(emvCapAuthentication);
    } catch (Exception e) {
      // The primary server failed, try the backup server
      try {
        EmvCapAuthenticationPortType portType = new com.cyvevex.identikeyserver.scenarios.emvcapauthentication.EmvCapAuthentication()
            .getEmvCapAuthenticationPortType();
        String backupURL = ConfigurationBean.getInstance().getBackupSoapURL();
        ((BindingProvider) portType).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, backupURL);

        results = portType.authUserEmvCap(emvCapAuthentication);
      } catch (Exception e1) {
        // Both servers are not available
        EmvCapAuthenticationCommandResponse emvCapAuthenticationCommandResponse = new EmvCapAuthenticationCommandResponse();
        emvCapAuthenticationCommandResponse.setReturnCode(-1);
        emvCapAuthenticationCommandResponse.setStatusCode(-1);
        emvCapAuthenticationCommandResponse.addError(new IdentikeyError(-999, "Service is not available"));

        // Returns early because results was never assigned, so the conversion below cannot run.
        return emvCapAuthenticationCommandResponse;
      }
    }

    // Server return results, create the response
    EmvCapAuthentication emvCapResult = results.getResultAttribute() == null ? null : new EmvCapAuthentication(results.getResultAttribute().getAttributes());
    EmvCapAuthenticationCommandResponse emvCapAuthenticationCommandResponse = new EmvCapAuthenticationCommandResponse(emvCapResult);
    // The codes are copied as the server reported them. The -1 values above mean that no server
    // answered.
    emvCapAuthenticationCommandResponse.setReturnCode(results.getResultCodes().getReturnCode());
    emvCapAuthenticationCommandResponse.setStatusCode(results.getResultCodes().getStatusCode());

    // Convert the errors if any
    if (results.getErrorStack() != null) {
      // Errors are kept in server order. Without an error stack, the response keeps its initial
      // errors.
      List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
      for (Error error : results.getErrorStack().getErrors()) {
        errorStack.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
      }
      emvCapAuthenticationCommandResponse.setErrorStack(errorStack);
    }

    return emvCapAuthenticationCommandResponse;
  }

  /**
   * Authenticates using EMV-CAP Mode 1.
   * @param domain The Domain ID.
   * @param userId The User ID.
   * @param challenge The challenge.
   * @param transactionAmount The transaction amount.
   * @param transactionCurrency The transaction currency.
   * @param secureCode The secure Code.
   * @return the authentication Server response
   */
  public EmvCapAuthenticationCommandResponse authUserEmvCapMode1(String domain, String userId, String challenge, String transactionAmount,
      String transactionCurrency, String secureCode) {
    // Mode 1 sends a challenge with the transaction amount and currency. The TDS fields are left
    // at their defaults.
    EmvCapAuthentication emvCapAuthentication = new EmvCapAuthentication();
    emvCapAuthentication.setMode("Mode1");
    emvCapAuthentication.setDomain(domain);
    emvCapAuthentication.setUserID(userId);
    emvCapAuthentication.setChallenge(challenge);
    emvCapAuthentication.setTransactionAmount(transactionAmount);
    emvCapAuthentication.setTransactionCurrency(transactionCurrency);
    emvCapAuthentication.setSecureCode(secureCode);
    emvCapAuthentication.setComponentType(ConfigurationBean.getInstance().getEmvCapAuthenticationComponent());

    return execute(emvCapAuthentication);
  }

  /**
   * Authenticates using EMV-CAP Mode 2 with the given TDS fields.
   * @param domain The Domain ID.
   * @param userId The User ID.
   * @param tdsField1 TDS Field 1.
   * @param tdsField2 TDS Field 2.
   * @param tdsField3 TDS Field 3.
   * @param tdsField4 TDS Field 4.
   * @param tdsField5 TDS Field 5.
   * @param tdsField6 TDS Field 6.
   * @param tdsField7 TDS Field 7.
   * @param tdsField8 TDS Field 8.
   * @param tdsField9 TDS Field 9.
   * @param tdsField10 TDS Field 10.
   * @param secureCode The secure Code.
   * @return the authentication Server response
   */
  public EmvCapAuthenticationCommandResponse authUserEmvCapMode2(String domain, String userId, String tdsField1, String tdsField2, String tdsField3,
      String tdsField4, String tdsField5, String tdsField6, String tdsField7, String tdsField8, String tdsField9, String tdsField10, String secureCode) {
    // Mode 2 sends the ten TDS fields and no challenge or transaction data. Null fields are passed
    // through as is.
    EmvCapAuthentication emvCapAuthentication = new EmvCapAuthentication();
    emvCapAuthentication.setMode("Mode2");
    emvCapAuthentication.setDomain(domain);
    emvCapAuthentication.setUserID(userId);
    emvCapAuthentication.setTdsField1(tdsField1);
    emvCapAuthentication.setTdsField2(tdsField2);
    emvCapAuthentication.setTdsField3(tdsField3);
    emvCapAuthentication.setTdsField4(tdsField4);
    emvCapAuthentication.setTdsField5(tdsField5);
    emvCapAuthentication.setTdsField6(tdsField6);
    emvCapAuthentication.setTdsField7(tdsField7);
    emvCapAuthentication.setTdsField8(tdsField8);
    emvCapAuthentication.setTdsField9(tdsField9);
    emvCapAuthentication.setTdsField10(tdsField10);
    emvCapAuthentication.setSecureCode(secureCode);
    emvCapAuthentication.setComponentType(ConfigurationBean.getInstance().getEmvCapAuthenticationComponent());

    return execute(emvCapAuthentication);
  }

  /**
   * Authenticates using EMV-CAP Mode 3.
   * @param domain The Domain ID.
   * @param userId The User ID.
   * @param challenge The challenge to process an authentication event.
   * @param secureCode The secure Code.
   * @return the authentication Server response
   */
  public EmvCapAuthenticationCommandResponse authUserEmvCapMode3(String domain, String userId, String challenge, String secureCode) {
    // Mode 3 sends only the challenge and the secure code.
    EmvCapAuthentication emvCapAuthentication = new EmvCapAuthentication();
    emvCapAuthentication.setMode("Mode3");
    emvCapAuthentication.setDomain(domain);
    emvCapAuthentication.setUserID(userId);
    emvCapAuthentication.setChallenge(challenge);
    emvCapAuthentication.setSecureCode(secureCode);
    emvCapAuthentication.setComponentType(ConfigurationBean.getInstance().getEmvCapAuthenticationComponent());

    return execute(emvCapAuthentication);
  }
}
