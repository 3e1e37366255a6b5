/*
 * Points the shared configuration at a local URL on port 1 with no backup. It then checks that the
 * entry call of each bean returns a response instead of throwing. That response has -1 for both
 * codes and exactly one error, with code -999. The URLs are not restored here; StandIn.start puts
 * them back for the tests that need the server.
 */
package com.cyvevex.identikey.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.controller.authentication.AuthenticationBean;
import com.cyvevex.identikey.controller.emvcapauthentication.EmvCapAuthenticationBean;
import com.cyvevex.identikey.controller.provisioning.ProvisioningBean;
import com.cyvevex.identikey.controller.signature.SignatureBean;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;
import com.cyvevex.identikey.model.Signature.RequestConfirmationCode;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** No server at the primary URL and no backup: every bean answers instead of throwing. */
public class ServiceUnavailableTest {
    @Before
    public void nowhere() throws Exception {
        // The empty backup means no second attempt is made, unlike in
        // AdministrationBeanTest.failoverToTheBackupUrl.
        StandIn.setting("m_primarySoapURL", "http://localhost:1/");
        StandIn.setting("m_backupSoapURL", "");
    }

    /**
     * The fixed shape of the unavailable response, checked here for every bean.
     */
    private static void unavailable(IdentikeyResponse response) {
        assertEquals(Integer.valueOf(-1), response.getReturnCode());
        assertEquals(Integer.valueOf(-1), response.getStatusCode());
        assertEquals(1, response.getErrorStack().size());
        assertEquals(-999, response.getErrorStack().get(0).getErrorCode());
        assertEquals("Service is not available", response.getErrorStack().get(0).getErrorMessage());
    }

    @Test
    public void everyBeanReportsServiceNotAvailable() {
        AdministrationBean admin = new AdministrationBean();
        unavailable(admin.logon("d", "u", null, null, "p", RequestHostCode.No));
        // A logon that never reached a server leaves no session.
        assertFalse(admin.isSessionAlive());
        unavailable(new AuthenticationBean().getChallenge());
        unavailable(new EmvCapAuthenticationBean().authUserEmvCapMode3("d", "u", "c", "s"));
        unavailable(new SignatureBean().authSignature("d", "u", "s", List.of("a"), null, null, RequestConfirmationCode.No));
        unavailable(new ProvisioningBean().registerDP4Web("d", "u", "alea", "hash"));
        // For authUser only the null results are checked, not the codes or the error stack.
        assertNull(new AuthenticationBean().authUser("d", "u", "p", "r", RequestHostCode.No).getResults());
    }
}
