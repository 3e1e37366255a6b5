/*
 * Pairs the Provisioning model from a server reply with the inherited return code, status code and
 * errors.
 */
package com.cyvevex.identikey.controller.provisioning;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Provisioning;

public class ProvisioningCommandResponse extends IdentikeyResponse{

	Provisioning m_results;
	
	public ProvisioningCommandResponse() {
	}
	
	public ProvisioningCommandResponse(Provisioning results) {
		m_results = results;
	}
	
	/**
	 * Null when both servers fail or when the reply carries no result attribute.
	 */
	public Provisioning getResults(){
		return m_results;
	}
}
