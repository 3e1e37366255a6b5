package com.cyvevex.identikey.controller.administration.handler.reportformat;

import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.controller.administration.AdministrationSession;
import com.cyvevex.identikey.model.ReportFormat;
import com.cyvevex.identikeyserver.identikeytypes.administration.ReportFormatCmdIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ReturnCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.reportformattypes.ReportFormatResults;

import java.util.ArrayList;

/**
 * Represents an entity able to perform report format operations of an
 * Administration Session.
 * A report format is the definition given at a domain level to a specific report.
 * (e.g. for the report LOG, the format can be "Full"). 
 */
public class ReportFormatHandler
{
	private AdministrationSession m_session; 

	/**
	 * Constructor taking an Administration Session.
	 * @param session the Administration Session linked to this report format command handler.
	 */
	public ReportFormatHandler(AdministrationSession session) {
		m_session = session;		
	}

	/**
	 * Executes a report format command.
	 * @param id the ID of the command being executed.
	 * @param reportFormat the ReportFormat object used to perform the action.
	 * @return the ReportFormatCommandResponse encapsulating the execution's results.
	 */
	private ReportFormatCommandResponse execute(ReportFormatCmdIDEnum id,ReportFormat reportFormat)
	{
		// resp is assigned on both the normal path and in the catch block, so this method never
		// returns null.
		ReportFormatCommandResponse resp=null;
		try
		{
			// Any exception from this call or from reading its results ends in the catch block.
			// This includes a null result or result codes.
			ReportFormatResults results = m_session.getAdminService().reportformatExecute(
					m_session.getSessionID(),
					id,
					reportFormat
					);
			//Invalidate the admin session when the identikeyserver tells us it can't be used.
			if(results.getResultCodes().getReturnCodeEnum() 
					== ReturnCodeEnum.RET_FAILURE
					&& results.getResultCodes().getStatusCodeEnum() 
					== StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)
				m_session.expireSession();
			// The session is expired before the response is built, but the response is still
			// returned with the server's codes so the caller can see why. No result attribute gives
			// null results.
			resp=new ReportFormatCommandResponse(results.getResultAttribute()==null ? null :
					new ReportFormat(results.getResultAttribute().getAttributes())
					);
			//Set the basic information.
			resp.setReturnCode(results.getResultCodes().getReturnCode());
			resp.setStatusCode(results.getResultCodes().getStatusCode());
			//Set the error stack.
			if(results.getErrorStack()!=null)
			{
				// The error stack is only replaced when the server sends one. Otherwise the
				// response keeps whatever IdentikeyResponse starts with.
				ArrayList<IdentikeyError> errStack = new ArrayList<IdentikeyError>();
				for(com.cyvevex.identikeyserver.identikeytypes.basictypes.Error err: results.getErrorStack().getErrors())
				{
					errStack.add(new IdentikeyError(err.getErrorCode(),err.getErrorDesc()));
				}
				resp.setErrorStack(errStack);
			}
		} catch (Exception e) {
			// Any local failure, network errors included, gives return and status codes -1 and
			// error -999. The exception itself is dropped.
			resp=new ReportFormatCommandResponse();
			resp.setReturnCode(-1);
			resp.setStatusCode(-1);
			resp.addError(new IdentikeyError(-999,"Service is not available"));
		}
		return resp;	
	}
	
	/**
	 * Create a report format.
	 * @param reportFormat the ReportFormat object to create.
	 * @return the ReportFormatCommandResponse encapsulating the execution's results.
	 */
	public ReportFormatCommandResponse create(ReportFormat reportFormat)
	{
		return execute(ReportFormatCmdIDEnum.REPORTFORMATCMD_CREATE,reportFormat);
	}
	
	/**
	 * Delete a report format.
	 * @param domain the domain of the report format.
	 * @param reportID the ID of the involved report.
	 * @param formatName the name of the involved format.
	 * @return the ReportFormatCommandResponse encapsulating the execution's results.
	 */
	public ReportFormatCommandResponse delete(String domain,String reportID, String formatName)
	{
		// Delete and view send a ReportFormat holding only these three key fields. Unlike
		// UserHandler, a null or empty domain is passed as given.
		ReportFormat reportFormat = new ReportFormat();
		reportFormat.setDomain(domain);
		reportFormat.setReportID(reportID);
		reportFormat.setFormatName(formatName);
		return execute(ReportFormatCmdIDEnum.REPORTFORMATCMD_DELETE,reportFormat);
	}
	
	/**
	 * Update a report format.
	 * @param reportFormat the ReportFormat object to update.
	 * @return the ReportFormatCommandResponse encapsulating the execution's results.
	 */
	public ReportFormatCommandResponse update(ReportFormat reportFormat)
	{
		return execute(ReportFormatCmdIDEnum.REPORTFORMATCMD_UPDATE,reportFormat);
	}
	
	/**
	 * Get all the details for a report format.
	 * @param domain the domain of the report format.
	 * @param reportID the ID of the involved report.
	 * @param formatName the name of the involved format.
	 * @return the ReportFormatCommandResponse encapsulating the execution's results.
	 */
	public ReportFormatCommandResponse view(String domain,String reportID, String formatName)
	{
		ReportFormat reportFormat = new ReportFormat();
		reportFormat.setDomain(domain);
		reportFormat.setReportID(reportID);
		reportFormat.setFormatName(formatName);
		return execute(ReportFormatCmdIDEnum.REPORTFORMATCMD_VIEW,reportFormat);
	}
	
}
