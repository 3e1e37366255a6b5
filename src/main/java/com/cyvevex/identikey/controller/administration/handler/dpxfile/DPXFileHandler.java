/*
 * Sends DPX file commands to the administration service over the shared session and turns each
 * reply into a DPXFileCommandResponse. importDPX, queryStatus and stop each fill a new DPXFile
 * with only the fields their command uses, then hand it to execute. uploadDPX calls the upload
 * operation itself and passes the file bytes. Both paths copy the reply's result attribute, return
 * code, status code and error stack into the response. A reply reporting RET_FAILURE with
 * STAT_ADMIN_SESSION_STOPPED also expires the shared session, and any exception becomes a generic
 * failure response instead of being thrown.
 */
package com.cyvevex.identikey.controller.administration.handler.dpxfile;

import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.controller.administration.AdministrationSession;
import com.cyvevex.identikey.model.DPXFile;
import com.cyvevex.identikeyserver.identikeytypes.administration.DPXFileCmdIDEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.ReturnCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.dpxfiletypes.DPXFileResults;
import com.cyvevex.identikeyserver.identikeytypes.dpxfiletypes.DPXFileUploadResults;

import java.util.ArrayList;
import java.util.List;

public class DPXFileHandler
{
    /**
     * Supplies the admin service and session ID for every call, and is expired here when the
     * server reports the session stopped.
     */
    private AdministrationSession m_session;
    
    public DPXFileHandler(AdministrationSession session)
    {
        m_session = session;
    }
    
    /**
     * Runs one command and never throws: on success the response mirrors the server reply, and on
     * any exception a fixed failure response is returned.
     */
    private DPXFileCommandResponse execute(DPXFileCmdIDEnum cmdID, DPXFile file)
    {
        DPXFileResults results;
        DPXFileCommandResponse response = null;
        
        try
        {
            // Any exception from here to the end of the block goes to the catch block, which
            // discards any partly built response. That includes a NullPointerException from a
            // reply without result codes.
            results = m_session.getAdminService().dpxfileExecute(m_session.getSessionID(), cmdID, file);
            
            // The session is expired only when failure and the stopped-session status come
            // together. The response is still built, so the caller sees those codes.
            if (results.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE &&
                results.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)
            {
                m_session.expireSession();
            }
            
            // If the reply has no result attribute, getResults on the response returns null.
            // Otherwise the attribute list is wrapped in a new DPXFile.
            response = new DPXFileCommandResponse(results.getResultAttribute() == null ? null : new DPXFile(results.getResultAttribute().getAttributes()));
            response.setReturnCode(results.getResultCodes().getReturnCode());
            response.setStatusCode(results.getResultCodes().getStatusCode());
            
            // The response's error stack is left untouched when the reply has none. Otherwise each
            // server error keeps its code and description, in the same order.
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
            // Example: if the service call throws, the caller gets return code -1, status code -1,
            // a single error with code -999 and no DPXFile.
            response = new DPXFileCommandResponse();
            response.setReturnCode(-1);
            response.setStatusCode(-1);
            response.addError(new IdentikeyError(-999, "Service is not available"));
        }
        
        return response;
    }

    
    /**
     * Builds the import request from these five values alone, so every other DPXFile field stays
     * unset.
     */
    public DPXFileCommandResponse importDPX(String domain, String cacheID, String appList, Boolean active, Boolean directAssignOnly) {
        DPXFile file = new DPXFile();
        file.setDomain(domain);
        file.setCacheID(cacheID);
        file.setApplicationList(appList);
        file.setActive(active);
        file.setDirectAssignOnly(directAssignOnly);
        
        return execute(DPXFileCmdIDEnum.DPXFILECMD_IMPORT_FILE, file);
    }
    
    /**
     * Status and stop requests carry only the cache ID, and every other DPXFile field is left
     * unset.
     */
    public DPXFileCommandResponse queryStatus(String cacheID) {
        DPXFile file = new DPXFile();
        file.setCacheID(cacheID);
        
        return execute(DPXFileCmdIDEnum.DPXFILECMD_QUERY_STATUS, file);
    }
    
    public DPXFileCommandResponse stop(String cacheID) {
        DPXFile file = new DPXFile();
        file.setCacheID(cacheID);
        
        return execute(DPXFileCmdIDEnum.DPXFILECMD_STOP_IMPORT, file);
    }
    
    /**
     * Uploads the bytes through a separate service operation, with only the file name and key set
     * on the DPXFile. It applies the same reply handling and exception fallback as execute, so
     * both paths report results and errors the same way.
     */
    public DPXFileCommandResponse uploadDPX(String fileName, String fileKey, byte[] fileStream) {
        DPXFileCommandResponse response = null;
        
        try
        {
            DPXFile file = new DPXFile();
            file.setFileName(fileName);
            file.setFileKey(fileKey);
            
            // The bytes go as their own argument rather than inside the DPXFile.
            DPXFileUploadResults uploadResult = m_session.getAdminService().dpxfileuploadmtom(m_session.getSessionID(), file, fileStream);
            
            if (uploadResult.getResultCodes().getReturnCodeEnum() == ReturnCodeEnum.RET_FAILURE &&
                    uploadResult.getResultCodes().getStatusCodeEnum() == StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED)
            {
                m_session.expireSession();
            }
            
            response = new DPXFileCommandResponse(uploadResult.getResultAttribute() == null ? null : new DPXFile(uploadResult.getResultAttribute().getAttributes()));
            response.setReturnCode(uploadResult.getResultCodes().getReturnCode());
            response.setStatusCode(uploadResult.getResultCodes().getStatusCode());
            
            if (uploadResult.getErrorStack() != null)
            {
                List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
                for (Error error : uploadResult.getErrorStack().getErrors())
                {
                    errorStack.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
                }
                response.setErrorStack(errorStack);
            }
        }
        catch (Exception ex)
        {
            response = new DPXFileCommandResponse();
            response.setReturnCode(-1);
            response.setStatusCode(-1);
            response.addError(new IdentikeyError(-999, "Service is not available"));
        }
        
        return response;
    }
}
