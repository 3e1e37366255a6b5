package com.cyvevex.identikey.controller.administration.handler.digipassappl;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.DigipassApplication;

import java.util.List;

/**
 * Result of Query of a Digipass Application
 */
public class DigipassApplicationQueryResponse extends IdentikeyResponse {

	// Data fields
	private List<DigipassApplication> m_results;
	
	/**
	 * Basic Constructor
	 */
	public DigipassApplicationQueryResponse() {
		super();
	}
	
	/**
	 * Constructor that fills the results of this object
	 * @param results Results of query
	 */
	public DigipassApplicationQueryResponse(List<DigipassApplication> results) {
		m_results = results;
	}

	/**
	 * Getter of results
	 * @return the results
	 */
	public List<DigipassApplication> getResults() {
		// Null after an exception or when the server sent no result attribute. An empty list means
		// the attribute list came back with no entries.
		return m_results;
	}
	
}
