/*
 * Base type for results from server commands: a return code, a status code and an ordered list of
 * errors. generateErrorMsg flattens all three into one ampersand-separated key=value string.
 */
package com.cyvevex.identikey.controller;

import java.util.ArrayList;
import java.util.List;

public abstract class IdentikeyResponse {
    /**
     * Boxed and null until set, so generateErrorMsg prints "null" for a code that was never
     * assigned.
     */
    protected Integer m_statusCode;
    protected Integer m_returnCode;

    protected List<IdentikeyError> m_errorStack = new ArrayList<IdentikeyError>();

    public Integer getReturnCode() {
        return m_returnCode;
    }

    public void setReturnCode(int returnCode) {
        m_returnCode = returnCode;
    }

    public Integer getStatusCode() {
        return m_statusCode;
    }

    public void setStatusCode(int statusCode) {
        m_statusCode = statusCode;
    }

    public List<IdentikeyError> getErrorStack() {
        return m_errorStack;
    }

    public void setErrorStack(List<IdentikeyError> errorStack) {
        m_errorStack = errorStack;
    }

    public void addError(IdentikeyError e) {
        m_errorStack.add(e);
    }
    
    /**
     * Walks the stack from last to first. The last error gets unsuffixed keys and also becomes the
     * message value; earlier ones get suffixes 1, 2 and so on. For errors [A(1,"x"), B(2,"y")] the
     * result is
     * "returnCode=…&statusCode=…&detailErrorCode=2&detailErrorMessage=y&detailErrorCode1=1&detailErrorMessage1=x&message=y".
     */
    public String generateErrorMsg() {
    	String returnCode = String.valueOf(getReturnCode());
		String statusCode = String.valueOf(getStatusCode());
		
		String message = "returnCode=" + returnCode + "&statusCode=" + statusCode;
		String defaultMessage = "";
			
		List<IdentikeyError> errorStack = getErrorStack();
		int numErrorCodes = errorStack.size();
		
		for (int i = numErrorCodes - 1; i >= 0; i--) {
			IdentikeyError error = errorStack.get(i);
			
			String errorCode = String.valueOf(error.getErrorCode());
			String errorMsg = "Unknown Error";
			String errorDesc = error.getErrorMessage();
			
			if (errorDesc != null && !errorDesc.isEmpty()) {
				// Line breaks and angle brackets become spaces, so each message stays on one line
				// with no markup brackets.
				errorMsg = errorDesc.replace("\r\n", " ").replace("\n", " ").replace("<", " ").replace(">", " ");
			}
	
			String suffix = "";
			int depth = (numErrorCodes - i - 1);
			
			if (depth > 0) {
				suffix = String.valueOf(depth);
			} else { // last error
				defaultMessage = errorMsg;
			}
			
			String errorCodeName = "&detailErrorCode" + suffix;
			String errorMsgName = "&detailErrorMessage" + suffix;
			
			message = message + errorCodeName + "=" + errorCode;
			message = message + errorMsgName + "=" + errorMsg;
		}
    	
		// Empty only when the stack is empty, since each error yields at least "Unknown Error".
		if (!defaultMessage.isEmpty()) {
			message = message + "&message=" + defaultMessage;
		}
        
        return message;
    }
}
