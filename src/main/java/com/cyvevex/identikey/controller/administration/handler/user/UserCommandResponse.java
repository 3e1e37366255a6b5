package com.cyvevex.identikey.controller.administration.handler.user;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.User;

/**
 * The response of the execution of a User action. 
 */
public class UserCommandResponse extends IdentikeyResponse
{
	private User m_results;  

	/**
	 * Default constructor
	 */
	public UserCommandResponse() {
		super();
	}

	/**
	 * Constructor taking a User
	 */
	public UserCommandResponse(User results) {
		// m_results stays null when the no-argument constructor is used, as on the failure path in
		// UserHandler.execute.
		m_results = results;
	}

	/**
	 * Returns the user which results from this response
	 */
	public User getResults() {
		return m_results;
	}

}
