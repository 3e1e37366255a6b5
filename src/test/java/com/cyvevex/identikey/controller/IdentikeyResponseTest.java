/*
 * Pins the query-string format of generateErrorMsg. The two codes come first, then each error with
 * the newest first, with an index appended from the second error on. The newest error's message
 * closes the string.
 */
package com.cyvevex.identikey.controller;

import static org.junit.Assert.assertEquals;

import com.cyvevex.identikey.controller.authentication.AuthenticationCommandResponse;

import org.junit.Test;

public class IdentikeyResponseTest {
    @Test
    public void emptyStackGivesOnlyTheCodes() {
        IdentikeyResponse response = new AuthenticationCommandResponse();
        response.setReturnCode(0);
        response.setStatusCode(0);
        // With an empty error stack, neither detail pairs nor a message pair appear.
        assertEquals("returnCode=0&statusCode=0", response.generateErrorMsg());
    }

    @Test
    public void lastErrorComesFirstAndIsTheMessage() {
        IdentikeyResponse response = new AuthenticationCommandResponse();
        response.setReturnCode(1);
        response.setStatusCode(2);
        response.addError(new IdentikeyError(10, null));
        response.addError(new IdentikeyError(20, "bad\r\n<input>"));
        // The line break and the angle brackets in the message come out as spaces, giving "bad
        // input ". A null message prints as "Unknown Error", and the older error's keys get the
        // suffix 1.
        assertEquals("returnCode=1&statusCode=2&detailErrorCode=20&detailErrorMessage=bad  input "
                + "&detailErrorCode1=10&detailErrorMessage1=Unknown Error&message=bad  input ", response.generateErrorMsg());
    }
}
