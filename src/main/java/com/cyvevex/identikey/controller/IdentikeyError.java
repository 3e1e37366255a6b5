/*
 * Holds one numeric error code and its message, as collected into a response's error stack.
 */
package com.cyvevex.identikey.controller;

public class IdentikeyError {
    protected int m_errorCode;
    protected String m_errorMessage;

    public IdentikeyError(int errorCode, String errorMessage) {
        m_errorCode = errorCode;
        m_errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }
}
