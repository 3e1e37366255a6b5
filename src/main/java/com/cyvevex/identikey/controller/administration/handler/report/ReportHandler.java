/*
 * Runs report commands and report queries against the administration service over the shared
 * session, turning each reply into a response object. create, update, delete and view all go
 * through execute and get back at most one Report. search builds a field list and goes through
 * query, which gets back a list of Reports. Both private paths expire the session when the server
 * reports RET_FAILURE with STAT_ADMIN_SESSION_STOPPED. Both also copy the codes and errors into
 * the response and turn any exception into a generic failure response.
 */
package com.cyvevex.identikey.controller.administration.handler.report;

import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.controller.administration.AdministrationSession;
import com.cyvevex.identikey.model.Report;
import com.cyvevex.identikeyserver.identikeytypes.administration.ReportCmdIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ReturnCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportAttributeIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportAttributeSet;
import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportFieldSet;
import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportQueryResults;
import com.cyvevex.identikeyserver.identikeytypes.reporttypes.ReportResults;

import java.util.ArrayList;
import java.util.List;

public class ReportHandler
{
    private AdministrationSession m_session;
    
    public ReportHandler(AdministrationSession session)
    {
        m_session = session;
    }
    
    /**
     * Sends one command and never throws. The result, codes and error stack are copied from the
     * reply, or a fixed failure response is returned if the call or the copying throws.
     */
    private ReportCommandResponse execute(ReportCmdIDEnum cmdID, Report report)
    {
        ReportResults results;
        ReportCommandResponse response = null;
        
        try
        {
            results = m_session.getAdminService().reportExecute(m_session.getSessionID(), cmdID, report);
            
            // Expiring the session does not stop the response from being built, so the caller
            // still sees the failure and status codes.
            if (results.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE &&
                results.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)
            {
                m_session.expireSession();
            }
            
            // If the reply has no result attribute, getResults on the response returns null.
            response = new ReportCommandResponse(results.getResultAttribute() == null ? null : new Report(results.getResultAttribute().getAttributes()));
            response.setReturnCode(results.getResultCodes().getReturnCode());
            response.setStatusCode(results.getResultCodes().getStatusCode());
            
            if (results.getErrorStack() != null)
            {
                List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
                for (Error error : results.getErrorStack().getErrors())
                {
                    errorStack.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
                }
                response.setErrorStack(errorStack);
            }
        }
        catch (Exception ex)
        {
            // Example: a thrown exception yields return code -1, status code -1, one error coded
            // -999 and no Report.
            response = new ReportCommandResponse();
            response.setReturnCode(-1);
            response.setStatusCode(-1);
            response.addError(new IdentikeyError(-999, "Service is not available"));
        }
        
        return response;
    }
    
    
    /**
     * Works like execute, but asks for a set of reports limited to the fields in attributeIDs and
     * builds one Report per returned attribute set.
     */
    private ReportQueryResponse query(Report report, ReportFieldSet attributeIDs)
    {
        ReportQueryResults results;
        ReportQueryResponse response = null;
        
        try
        {            
            results = m_session.getAdminService().reportQuery(m_session.getSessionID(), report, attributeIDs, null);
            
            if (results.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE &&
                results.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)
            {
                m_session.expireSession();
            }
            
            // Stays null when the reply has no result attribute, so getResults returns null in
            // that case. A result attribute with no sets gives an empty list instead.
            List<Report> reports = null;
            if (results.getResultAttribute() != null)
            {
                reports = new ArrayList<Report>();
                // Reports are added in the order of the reply's attribute list.
                for (ReportAttributeSet reportAttributes : results.getResultAttribute().getAttributeList())
                {
                    reports.add(new Report(reportAttributes.getAttributes()));
                }
            }

            response = new ReportQueryResponse(reports);
            response.setReturnCode(results.getResultCodes().getReturnCode());
            response.setStatusCode(results.getResultCodes().getStatusCode());
            
            if (results.getErrorStack() != null)
            {
                List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
                for (Error error : results.getErrorStack().getErrors())
                {
                    errorStack.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
                }
                response.setErrorStack(errorStack);
            }
        }
        catch (Exception ex)
        {
            // On the failure path the result list is left null.
            response = new ReportQueryResponse();
            response.setReturnCode(-1);
            response.setStatusCode(-1);
            response.addError(new IdentikeyError(-999, "Service is not available"));
        }
        
        return response;
    }
    
    
    /**
     * create and update pass the caller's Report to the service unchanged, so whatever fields the
     * caller set are sent.
     */
    public ReportCommandResponse create(Report report) {        
        return execute(ReportCmdIDEnum.REPORTCMD_CREATE, report);
    }
    
    /**
     * delete and view identify the report by domain and report ID only, and no other field is set.
     */
    public ReportCommandResponse delete(String domain, String reportID) {
        Report report = new Report();
        report.setDomain(domain);
        report.setReportID(reportID);
        
        return execute(ReportCmdIDEnum.REPORTCMD_DELETE, report);
    }
    
    public ReportCommandResponse update(Report report) {
        return execute(ReportCmdIDEnum.REPORTCMD_UPDATE, report);
    }
    
    public ReportCommandResponse view(String domain, String reportID) {
        Report report = new Report();
        report.setDomain(domain);
        report.setReportID(reportID);
        
        return execute(ReportCmdIDEnum.REPORTCMD_VIEW, report);
    }
    
    /**
     * Asks for five fields per report: report ID, domain, name, type and user ID, in that order.
     * The filter is a new Report on which no setter has been called.
     */
    public ReportQueryResponse search() {
        Report report = new Report();
        
        ReportFieldSet attributeIDs = new ReportFieldSet();
        attributeIDs.getAttributeID().add(ReportAttributeIDEnum.REPORTFLD_REPORT_ID);
        attributeIDs.getAttributeID().add(ReportAttributeIDEnum.REPORTFLD_DOMAIN);
        attributeIDs.getAttributeID().add(ReportAttributeIDEnum.REPORTFLD_REPORT_NAME);
        attributeIDs.getAttributeID().add(ReportAttributeIDEnum.REPORTFLD_REPORT_TYPE);
        attributeIDs.getAttributeID().add(ReportAttributeIDEnum.REPORTFLD_USERID);
        
        return query(report, attributeIDs);
    }
    
}
