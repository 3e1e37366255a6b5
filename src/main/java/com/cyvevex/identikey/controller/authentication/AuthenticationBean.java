package com.cyvevex.identikey.controller.authentication;

import com.cyvevex.identikey.controller.ConfigurationBean;
import com.cyvevex.identikey.controller.CredentialsHelper;
import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.model.Credentials;
import com.cyvevex.identikeyserver.identikeytypes.authentication.AuthUserResults;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.credentialtypes.CredentialResults;
import com.cyvevex.identikeyserver.scenarios.authentication.Authentication;
import com.cyvevex.identikeyserver.scenarios.authentication.AuthenticationPortType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.BindingProvider;

/**
 * Client for the authentication scenario of the server.
 * 
 */
public class AuthenticationBean {

  /**
   * Declared to throw Exception so that any failure in a call, including converting its results,
   * reaches the failover in execute.
   */
  private interface AuthCallback {
    public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
        throws Exception;
  }

  /**
   * Runs the command against the primary server, and if anything throws, runs it once more against
   * the backup server. If both fail, it returns a response with return and status codes of -1 and
   * error -999, and getResults() is null.
   */
  private AuthenticationCommandResponse execute(AuthCallback command, Credentials credentials) {
    AuthenticationCommandResponse authenticationCommandResponse;
    try {
      // A new port is built on each attempt, so the endpoint set for the primary does not carry
      // over to the backup attempt.
      AuthenticationPortType portType = new Authentication().getAuthenticationPortType();
      String primaryURL = ConfigurationBean.getInstance().getPrimarySoapURL();
      ((BindingProvider) portType).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, primaryURL);

      // The conversion of results also happens inside this try. A malformed reply from the primary
      // is therefore sent again to the backup, not only a connection failure.
      authenticationCommandResponse = command.execute(portType, credentials);
    } catch (Exception e) {
      // The primary server failed, try the backup server
      try {
        // The same credentials object is sent to the backup, so anything the primary call changed
        // in it is sent too.
        AuthenticationPortType portType = new Authentication().getAuthenticationPortType();
        String backupURL = ConfigurationBean.getInstance().getBackupSoapURL();
        ((BindingProvider) portType).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, backupURL);

        authenticationCommandResponse = command.execute(portType, credentials);
      } catch (Exception e1) {

        // Both servers are not available
        authenticationCommandResponse = new AuthenticationCommandResponse();
        // The -1 codes and error -999 mark that no server answered, as opposed to codes reported
        // by a server.
        authenticationCommandResponse.setReturnCode(-1);
        authenticationCommandResponse.setStatusCode(-1);
        authenticationCommandResponse.addError(new IdentikeyError(-999, "Service is not available"));
      }
    }

    return authenticationCommandResponse;
  }

  /**
   * Issues a getChallenge call on the server
   * @return the authentication server response
   */
  public AuthenticationCommandResponse getChallenge() {
    // Only the component type is set, because the challenge request carries no user data.
    final Credentials credentials = new Credentials();
    credentials.setComponentType(ConfigurationBean.getInstance().getAuthenticationComponent());

    // The callback's credentials parameter hides the outer one, but execute passes the same object
    // back in.
    return execute(new AuthCallback() {
      @Override
      public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
          throws Exception {

        CredentialResults results = portType.getChallenge(credentials);

        return getResponseFromResults(results);
      }
    }, credentials);
  }

  /**
   * Issues an authUser call on the server
   * @param domain The Domain.
   * @param userId The User Id.
   * @param password The User Id's password.
   * @param challenge The challenge value.
   * @param response The response to the challenge.
   * @param requestHostCode Whether a host code is requested.
   * @return the authentication Server response
   */
  public AuthenticationCommandResponse authUser(String domain, String userId, String password, String challenge, String response,
      Credentials.RequestHostCode requestHostCode) {
    // This overload passes the challenge and response and no transaction fields.
    final Credentials credentials = CredentialsHelper.createCredentials(domain, userId, password, challenge, response, null, null, requestHostCode);
    credentials.setComponentType(ConfigurationBean.getInstance().getAuthenticationComponent());

    return execute(new AuthCallback() {
      @Override
      public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
          throws Exception {
        // A null getResults() throws here, which also triggers the backup attempt.
        AuthUserResults results = portType.authUser(credentials);
        return getResponseFromResults(results.getResults());
      }
    }, credentials);
  }

  /**
   * Issues an authUser call on the server
   * @param domain The Domain.
   * @param userId The User Id.
   * @param password The User Id's password.
   * @param response The response value.
   * @param requestHostCode Whether a host code is requested.
   * @return the authentication Server response
   */
  public AuthenticationCommandResponse authUser(String domain, String userId, String password, String response,
      Credentials.RequestHostCode requestHostCode) {
    // This overload sends no challenge, only the response.
    final Credentials credentials = CredentialsHelper.createCredentials(domain, userId, password, null, response, requestHostCode, null);
    credentials.setComponentType(ConfigurationBean.getInstance().getAuthenticationComponent());

    return execute(new AuthCallback() {
      @Override
      public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
          throws Exception {
        AuthUserResults results = portType.authUser(credentials);
        return getResponseFromResults(results.getResults());
      }
    }, credentials);
  }

  /**
   * Issues an authUser call on the server
   * @param domain The Domain.
   * @param userId The User Id.
   * @param password The User Id's password.
   * @param challenge The challenge value.
   * @param secureCode The secure code.
   * @return the authentication Server response
   */
  public AuthenticationCommandResponse authUser(String domain, String userId, String password, String challenge, String secureCode) {
    // A host code is never requested with a secure code, and no response value is sent.
    final Credentials credentials = CredentialsHelper.createCredentials(domain, userId, password, challenge, null, Credentials.RequestHostCode.No, secureCode);
    credentials.setComponentType(ConfigurationBean.getInstance().getAuthenticationComponent());

    return execute(new AuthCallback() {
      @Override
      public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
          throws Exception {
        AuthUserResults results = portType.authUser(credentials);
        return getResponseFromResults(results.getResults());
      }
    }, credentials);
  }

  /**
   * Issues an authUser call on the server
   * @param domain The Domain.
   * @param userId The User Id.
   * @param password The User Id's password.
   * @param challenge The challenge value.
   * @param transactionAmount The transaction amount sent to the server.
   * @param transactionCurrency The transaction currency.
   * @return the authentication Server response
   */
  public AuthenticationCommandResponse authUser(String domain, String userId, String password, String challenge,
      String transactionAmount, String transactionCurrency) {
    // A host code is never requested for transaction data.
    final Credentials credentials = CredentialsHelper.createCredentials(domain, userId, password, challenge, null, transactionAmount, transactionCurrency,
        Credentials.RequestHostCode.No);
    credentials.setComponentType(ConfigurationBean.getInstance().getAuthenticationComponent());

    return execute(new AuthCallback() {
      @Override
      public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
          throws Exception {
        AuthUserResults results = portType.authUser(credentials);
        return getResponseFromResults(results.getResults());
      }
    }, credentials);
  }

  /**
   * Updates the password of a User ID on the server.
   * @param domain The Domain, set only if not empty.
   * @param userId The User Id.
   * @param staticPassword The current password.
   * @param newStaticPassword The new password.
   * @param confirmStaticPassword A confirmation of the new password.
   * @return the authentication Server response
   */
  public AuthenticationCommandResponse updatePassword(String domain, String userId, String staticPassword, String newStaticPassword,
      String confirmStaticPassword) {
    final Credentials credentials = new Credentials();
    credentials.setUserID(userId);
    credentials.setStaticPassword(staticPassword);
    credentials.setNewStaticPassword(newStaticPassword);
    credentials.setConfirmStaticPassword(confirmStaticPassword);
    credentials.setComponentType(ConfigurationBean.getInstance().getAuthenticationComponent());

    // A null or empty domain is not set at all, so the Credentials default is sent.
    if (domain != null && !"".equals(domain)) {
      credentials.setDomain(domain);
    }

    return execute(new AuthCallback() {
      @Override
      public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
          throws Exception {
        CredentialResults results = portType.updatePassword(credentials);
        return getResponseFromResults(results);
      }
    }, credentials);
  }

  /**
   * Changes the password of a User ID using an encrypted static password.
   * @param domain The Domain.
   * @param userId The User Id
   * @param cespr The encrypted new static password.
   * @param challenge The challenge value.
   * @param svrPublicKey The server public key.
   * @return the authentication Server response
   */
  public AuthenticationCommandResponse changeEncStatPwdDP110(String domain, String userId, String cespr, String challenge, String svrPublicKey) {
    final Credentials credentials = new Credentials();
    credentials.setComponentType(ConfigurationBean.getInstance().getAuthenticationComponent());
    credentials.setUserID(userId);
    credentials.setDomain(domain);
    credentials.setCESPR(cespr);
    credentials.setChallenge(challenge);

    // Only the public key is set after this check, so moving it does not change which fields are
    // sent.
    if (domain != null && !"".equals(domain)) {
      credentials.setDomain(domain);
    }

    credentials.setSvrPublicKey(svrPublicKey);

    return execute(new AuthCallback() {
      @Override
      public AuthenticationCommandResponse execute(AuthenticationPortType portType, Credentials credentials)
          throws Exception {
        CredentialResults results = portType.changeEncStatPwd(credentials);
        return getResponseFromResults(results);
      }
    }, credentials);
  }

  // ----- Utility methods -----

  /**
   * Converts a CredentialResults into a AuthenticationCommandResponse. This is a utility function as it's a common handling 
   *  
   * @param results The results from the soap server
   * @return The equivalent AuthenticationCommandResponse
   */
  private AuthenticationCommandResponse getResponseFromResults(CredentialResults results) {
    // First extract the credentials from results
    Credentials credentials = results.getResultAttribute() == null ? null : new Credentials(results.getResultAttribute().getAttributes());

    // Then create the response
    AuthenticationCommandResponse authenticationCommandResponse = new AuthenticationCommandResponse(credentials);
    // The server's codes are copied unchanged, so callers see the same values the server returned.
    authenticationCommandResponse.setReturnCode(results.getResultCodes().getReturnCode());
    authenticationCommandResponse.setStatusCode(results.getResultCodes().getStatusCode());

    // Convert the errors if any
    if (results.getErrorStack() != null) {
      // Errors are kept in server order. With no error stack, the response keeps whatever errors
      // it starts with.
      List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
      for (Error error : results.getErrorStack().getErrors()) {
        errorStack.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
      }
      authenticationCommandResponse.setErrorStack(errorStack);
    }
    return authenticationCommandResponse;
  }
}
