/*
 * Pairs the EmvCapAuthentication parsed from a server result with the codes and errors kept by
 * IdentikeyResponse.
 */
package com.cyvevex.identikey.controller.emvcapauthentication;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.EmvCapAuthentication;

public class EmvCapAuthenticationCommandResponse extends IdentikeyResponse {

  private EmvCapAuthentication m_results;

  public EmvCapAuthenticationCommandResponse() {

  }

  public EmvCapAuthenticationCommandResponse(EmvCapAuthentication results) {
    m_results = results;
  }

  /**
   * Null if the server sent no result attribute or neither server answered.
   */
  public EmvCapAuthentication getResults() {
    return m_results;
  }

}
