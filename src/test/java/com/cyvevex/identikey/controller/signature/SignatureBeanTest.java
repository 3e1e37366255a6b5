/*
 * Exercises SignatureBean.authSignature with the signers, signer and pw arguments that
 * createSigner registers before each test. A valid call must give return code 0. When a
 * confirmation code is required, it must be eight characters long and must differ for different
 * data fields. A wrong password must give the access-denied status and an unknown user the
 * not-found status. Deferred date and event values passed in must come back unchanged as the
 * verified ones, with no confirmation code.
 */
package com.cyvevex.identikey.controller.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.model.Signature;
import com.cyvevex.identikey.model.Signature.RequestConfirmationCode;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.w3._2001.xmlschema.UnsignedInt;

public class SignatureBeanTest {
    private final SignatureBean signatures = new SignatureBean();

    @Before
    public void createSigner() throws Exception {
        // Runs before each test with a fresh logon, so every test starts with that user available
        // under password pw.
        StandIn.createUser(StandIn.logon(), "signers", "signer", "pw");
    }

    @Test
    public void signatureWithConfirmationCodeFromTheDataFields() {
        // Required asks for a confirmation code; the empty third data field is sent as it is.
        SignatureCommandResponse response = signatures.authSignature("signers", "signer", "pw", List.of("100", "EUR", "", "x"),
                null, null, RequestConfirmationCode.Required);
        // generateErrorMsg is only the message shown when the return code is not 0.
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
        Signature result = response.getResults();
        assertEquals(8, result.getConfirmCode().length());
        assertNotNull(result.getVerifiedDateTime());
        assertNotNull(result.getVerifiedEventValue());
        // Other data (200 instead of 100, two fields instead of four) must yield another code, so
        // the code depends on the data fields.
        String other = signatures.authSignature("signers", "signer", "pw", List.of("200", "EUR"), null, null,
                RequestConfirmationCode.Required).getResults().getConfirmCode();
        assertNotEquals(result.getConfirmCode(), other);

        SignatureCommandResponse refused = signatures.authSignature("signers", "signer", "bad", List.of("100"), null, null,
                RequestConfirmationCode.No);
        // Status codes are compared as the ordinal of the StatusCodeEnum constant, so reordering
        // that enum would change the expected numbers.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_ACCESS_DENIED.ordinal()), refused.getStatusCode());
        assertEquals("Signature is not valid", refused.getResults().getStatusMessage());
        // An unknown user gives not-found rather than access-denied.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()), signatures.authSignature("signers", "nobody", "pw",
                List.of("100"), null, null, RequestConfirmationCode.No).getStatusCode());
    }

    @Test
    public void deferredValuesComeBackAsVerified() {
        // A fixed instant, 1700000000000 ms after the epoch, so the returned date can be compared
        // for exact equality.
        Date deferred = new Date(1700000000000L);
        // The last argument is a String rather than a RequestConfirmationCode, so Java picks
        // another authSignature overload here.
        Signature result = signatures.authSignature("signers", "signer", "pw", List.of("100"), deferred, new UnsignedInt(5), "server-key")
                .getResults();
        assertEquals(deferred, result.getVerifiedDateTime());
        assertEquals(5L, result.getVerifiedEventValue().getValue());
        assertNull(result.getConfirmCode());
        assertEquals(RequestConfirmationCode.No, result.getRequestConfirmCode()); // none sent back
        // A wrong password still gives access denied in this form of the call.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_ACCESS_DENIED.ordinal()),
                signatures.authSignature("signers", "signer", "bad", List.of("100"), null, null, "server-key").getStatusCode());
    }
}
