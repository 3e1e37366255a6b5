/*
 * Holds the DPXFile returned by one DPX file command, along with the return, status and error data
 * inherited from IdentikeyResponse.
 */
package com.cyvevex.identikey.controller.administration.handler.dpxfile;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.DPXFile;

public class DPXFileCommandResponse extends IdentikeyResponse
{
    private DPXFile m_dpxfile;
    
    /**
     * Used on the failure path, so getResults then returns null.
     */
    public DPXFileCommandResponse()
    {
    }
    
    public DPXFileCommandResponse(DPXFile dpxfile)
    {
        m_dpxfile = dpxfile;
    }
    
    public DPXFile getResults()
    {
        return m_dpxfile;
    }
}
