package com.cyvevex.identikey.controller.administration.handler.digipassappl;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.DigipassApplication;

/**
 * Result of Command of a Digipass Application
 */
public class DigipassApplicationCommandResponse extends IdentikeyResponse {

	// Data fields
	private DigipassApplication m_results;

	/**
	 * Basic Constructor
	 */
	public DigipassApplicationCommandResponse() {
		super();
	}
	
	/**
	 * Constructor that fills the results of this object
	 * @param results Results of command
	 */
	public DigipassApplicationCommandResponse(DigipassApplication results) {
		m_results = results;
	}

	/**
	 * Getter of results
	 * @return the results
	 */
	public DigipassApplication getResults() {
		// Null when the no-argument constructor was used, as execute does after an exception.
		// Callers should check the codes before using this.
		return m_results;
	}
	
}
