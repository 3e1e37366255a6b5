/*
 * Wraps the Credentials read from a server result, next to the codes and errors kept by
 * IdentikeyResponse.
 */
package com.cyvevex.identikey.controller.authentication;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Credentials;

public class AuthenticationCommandResponse extends IdentikeyResponse {

  private Credentials              m_results;

  /**
   * Leaves the results null; used when neither server answered.
   */
  public AuthenticationCommandResponse() {

  }

  public AuthenticationCommandResponse(Credentials results) {
    m_results = results;
  }

  public Credentials getResults() {
    return m_results;
  }

}
