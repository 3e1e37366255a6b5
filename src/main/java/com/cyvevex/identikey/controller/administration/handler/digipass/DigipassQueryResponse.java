package com.cyvevex.identikey.controller.administration.handler.digipass;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Digipass;

import java.util.List;

/** A {@link Digipass}s query response. 
 * It contains the status codes, error stack and search result
 * of a {@link Digipass} query operation.
 * <p>
 *	It is used by:
 * <ul>	
 * <li> {@link  DigipassHandler#search} command.
 * </ul>
 * </p>
 */
public class DigipassQueryResponse extends IdentikeyResponse
{
	/**
	 * The search result.
	 */
	private List<Digipass> m_results;

	/**
	 * Constructor.
	 */
	public DigipassQueryResponse() {
		// Leaves the result list null. The handler uses this form when the service call throws.
		super();
	}

	/**
	 * Constructor.
	 * @param _results The search result.
	 */
	public DigipassQueryResponse(List<Digipass> _results) {
		super();
		// The list is kept as passed. The handler passes null when the service returned no result
		// attribute, otherwise one Digipass per attribute set.
		m_results = _results;
	}

	/**
	 * Returns the search result.
	 * @return The search result.
	 */
	public List<Digipass> getResults() {
		return m_results;
	}

}
