/*
 * Holds the Report returned by one report command, along with the return, status and error data
 * inherited from IdentikeyResponse.
 */
package com.cyvevex.identikey.controller.administration.handler.report;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Report;

public class ReportCommandResponse extends IdentikeyResponse
{
    private Report m_report;
    
    /**
     * Used on the failure path, so getResults then returns null.
     */
    public ReportCommandResponse()
    {
    }
    
    public ReportCommandResponse(Report report)
    {
        m_report = report;
    }
    
    public Report getResults()
    {
        return m_report;
    }
}
