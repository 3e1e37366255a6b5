package com.cyvevex.identikey.controller.administration.handler.user;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.User;

import java.util.List;

/**
 * The response of the execution of a User query. 
 */
public class UserQueryResponse extends IdentikeyResponse
{
	private List<User> m_results;  

	/**
	 * Default constructor
	 */
	public UserQueryResponse() {
		super();
	}

	/**
	 * Constructor taking a list of users
	 */
	public UserQueryResponse(List<User> results) {
		// m_results is null after the no-argument constructor and when the server returned no
		// result attribute. Callers must check for null.
		m_results = results;
	}

	/**
	 * Returns the list of user which result from this response
	 */
	public List<User> getResults() {
		return m_results;
	}

}
