package com.cyvevex.identikey.controller.administration.handler.reportformat;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.ReportFormat;

/**
 * The response of the execution of a Report Format action. 
 */
public class ReportFormatCommandResponse extends IdentikeyResponse
{
	private ReportFormat m_results;  

	/**
	 * Default constructor
	 */
	public ReportFormatCommandResponse() {
		super();
	}

	/**
	 * Constructor taking a ReportFormat object
	 */
	public ReportFormatCommandResponse(ReportFormat results) {
		// m_results stays null when the no-argument constructor is used, as on the service-failure
		// path, so getResults() may return null.
		m_results = results;
	}

	/**
	 * Returns the ReportFormat object which results from this response
	 */
	public ReportFormat getResults() {
		return m_results;
	}

}
