/*
 * Pairs the Signature model from a server reply with the inherited return code, status code and
 * errors.
 */
package com.cyvevex.identikey.controller.signature;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Signature;

public class SignatureCommandResponse extends IdentikeyResponse {

	private Signature m_results;

	public SignatureCommandResponse() {
	}

	public SignatureCommandResponse(Signature results) {
		m_results = results;
	}

	/**
	 * Null when both servers fail or when the reply carries no result attribute.
	 */
	public Signature getResults() {
		return m_results;
	}

}
