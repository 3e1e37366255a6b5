/*
 * Holds the list of Reports from a report query, along with the return, status and error data
 * inherited from IdentikeyResponse.
 */
package com.cyvevex.identikey.controller.administration.handler.report;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Report;

import java.util.List;

public class ReportQueryResponse extends IdentikeyResponse
{
    /**
     * Null on the failure path or when the reply had no result attribute.
     */
    private List<Report> m_results;
    
    public ReportQueryResponse()
    {
    }
    
    public ReportQueryResponse(List<Report> results)
    {
        m_results = results;
    }
    
    public List<Report> getResults()
    {
        return m_results;
    }

}
