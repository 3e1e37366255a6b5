package com.cyvevex.identikey.controller.administration.handler.digipass;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Digipass;

/** A {@link Digipass} command response. 
 * It contains the status codes, error stack and server digipass result 
 * of a Digipass command operation.
 * <p>
 *	It is used by:
 * <ul>	
 * <li> {@link  DigipassHandler#assign} command.
 * <li> {@link  DigipassHandler#delete} command.
 * <li> {@link  DigipassHandler#move} command.
 * <li> {@link  DigipassHandler#resetActivation} command.
 * <li> {@link  DigipassHandler#unassign} command.
 * <li> {@link  DigipassHandler#update} command.
 * <li> {@link  DigipassHandler#view} command.
 * </ul>
 * </p>
 */
public class DigipassCommandResponse extends IdentikeyResponse
{
	/**
	 * The command result.
	 */
	private Digipass m_results;

	/**
	 * Constructor.
	 */
	public DigipassCommandResponse() {
		// Leaves the result null. The handler uses this form only when the service call throws, so
		// callers must null-check getResults.
		super();
	}

	/**
	 * Constructor.
	 * @param _results The command result.
	 */
	public DigipassCommandResponse(Digipass _results) {
		super();
		// The handler passes a Digipass built from the service's result attributes whenever the
		// reply holds them, else null.
		m_results = _results;
	}

	/**
	 * Returns the command result.
	 * @return The command result.
	 */
	public Digipass getResults() {
		return m_results;
	}

}
