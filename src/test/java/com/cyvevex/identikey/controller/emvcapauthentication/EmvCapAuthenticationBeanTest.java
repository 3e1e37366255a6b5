/*
 * Tests the three authentication modes of the EMV CAP bean for one user in the "cards" domain with
 * the secure code "pw". Each mode requires its own fields as well as a valid secure code. Success
 * returns a status message specific to the mode, and refusals are checked by status ordinal and
 * the first error message.
 */
package com.cyvevex.identikey.controller.emvcapauthentication;

import static org.junit.Assert.assertEquals;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import org.junit.Test;

public class EmvCapAuthenticationBeanTest {
    private static void passes(EmvCapAuthenticationCommandResponse response, String message) {
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
        assertEquals(message, response.getResults().getStatusMessage());
    }

    private static void refused(EmvCapAuthenticationCommandResponse response, StatusCodeEnum status, String message) {
        assertEquals(Integer.valueOf(status.ordinal()), response.getStatusCode());
        assertEquals(message, response.getErrorStack().get(0).getErrorMessage());
    }

    @Test
    public void eachModeNeedsItsFieldsAndTheSecureCode() throws Exception {
        // The user is created through a fresh admin session, and the bean under test is created
        // directly.
        StandIn.createUser(StandIn.logon(), "cards", "cardholder", "pw");
        EmvCapAuthenticationBean emvCap = new EmvCapAuthenticationBean();
        passes(emvCap.authUserEmvCapMode1("cards", "cardholder", "1234", "100", "EUR", "pw"), "Mode1 authentication succeeded");
        // A null amount in mode 1 is refused, and the message names TRANSACTION_AMOUNT.
        refused(emvCap.authUserEmvCapMode1("cards", "cardholder", "1234", null, "EUR", "pw"), StatusCodeEnum.STAT_INVALID_INPUT,
                "Mode1 needs TRANSACTION_AMOUNT");
        // Mode 2 takes ten data fields between the user ID and the secure code. Setting only the
        // first two passes, while setting none names TDS_FIELD_1 as missing.
        passes(emvCap.authUserEmvCapMode2("cards", "cardholder", "a", "b", null, null, null, null, null, null, null, null, "pw"),
                "Mode2 authentication succeeded");
        refused(emvCap.authUserEmvCapMode2("cards", "cardholder", null, null, null, null, null, null, null, null, null, null, "pw"),
                StatusCodeEnum.STAT_INVALID_INPUT, "Mode2 needs TDS_FIELD_1");
        passes(emvCap.authUserEmvCapMode3("cards", "cardholder", "1234", "pw"), "Mode3 authentication succeeded");
        // A wrong secure code gives STAT_ACCESS_DENIED, and an unknown user gives STAT_NOT_FOUND
        // with its ID in the message.
        refused(emvCap.authUserEmvCapMode3("cards", "cardholder", "1234", "bad"), StatusCodeEnum.STAT_ACCESS_DENIED,
                "Secure code is not valid");
        refused(emvCap.authUserEmvCapMode3("cards", "nobody", "1234", "pw"), StatusCodeEnum.STAT_NOT_FOUND, "User nobody not found");
    }
}
