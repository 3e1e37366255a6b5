/*
 * Exercises the logon variants, logoff and failover of AdministrationBean against the stub server
 * started before each test. Three kinds of logon open a session that the bean's handlers then use.
 * One uses a static password, one a response with a challenge key issued by AuthenticationBean,
 * and one a response with a challenge and a client key. A refused logon returns a status code and
 * an error message, and leaves the bean without a session. Logoff is verified on the server side,
 * by sending the old session ID again through a port built separately.
 */
package com.cyvevex.identikey.controller.administration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.handler.user.UserCommandResponse;
import com.cyvevex.identikey.controller.administration.handler.user.UserHandler;
import com.cyvevex.identikey.controller.authentication.AuthenticationBean;
import com.cyvevex.identikey.model.Credentials;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.scenarios.administration.Administration;
import com.cyvevex.identikeyserver.scenarios.administration.AdministrationPortType;

import javax.xml.ws.BindingProvider;

import org.junit.Before;
import org.junit.Test;

public class AdministrationBeanTest {
    @Before
    public void standIn() throws Exception {
        // start also reapplies the URLs, undoing both the failover change below and the
        // unreachable URL set by ServiceUnavailableTest.
        StandIn.start();
    }

    @Test
    public void logonWithPasswordOpensASessionTheHandlersGet() {
        AdministrationBean bean = new AdministrationBean();
        AdministrationCommandResponse response = bean.logon(StandIn.DOMAIN, StandIn.ADMIN, null, null, StandIn.PASSWORD, RequestHostCode.No);
        assertEquals(Integer.valueOf(0), response.getReturnCode());
        assertNotNull(response.getResults().getSessionID());
        assertEquals(RequestHostCode.No, response.getResults().getRequestHostCode()); // none sent back
        assertTrue(bean.isSessionAlive());
        // The handler returned by the bean runs under its session, so viewing the administrator
        // succeeds.
        assertEquals(Integer.valueOf(0), bean.getUserHandler().view(StandIn.DOMAIN, StandIn.ADMIN).getReturnCode());
    }

    @Test
    public void wrongPasswordIsRefusedWithAnError() {
        AdministrationBean bean = new AdministrationBean();
        AdministrationCommandResponse response = bean.logon(StandIn.DOMAIN, StandIn.ADMIN, null, null, "wrong", RequestHostCode.No);
        // The status code is the ordinal of the matching StatusCodeEnum constant.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_ACCESS_DENIED.ordinal()), response.getStatusCode());
        assertTrue(response.generateErrorMsg().contains("message=Wrong password"));
        assertFalse(bean.isSessionAlive());
        // An unknown user and a wrong response each produce their own message as the first error
        // on the stack.
        assertEquals("User nobody not found", bean.logon(StandIn.DOMAIN, "nobody", null, null, "x", RequestHostCode.No)
                .getErrorStack().get(0).getErrorMessage());
        assertEquals("Wrong password", bean.logon(StandIn.DOMAIN, StandIn.ADMIN, "wrong", "", RequestHostCode.No)
                .getErrorStack().get(0).getErrorMessage());
    }

    @Test
    public void logonWithResponseAndAnIssuedChallengeKey() {
        // The challenge key is issued by a separate AuthenticationBean, and the bean then sends it
        // with the password as the response.
        String key = new AuthenticationBean().getChallenge().getResults().getChallengeKey();
        AdministrationBean bean = new AdministrationBean();
        assertEquals(Integer.valueOf(0), bean.logon(StandIn.DOMAIN, StandIn.ADMIN, StandIn.PASSWORD, key, RequestHostCode.No).getReturnCode());
        assertTrue(bean.isSessionAlive());
        // a challenge key is used once
        AdministrationBean again = new AdministrationBean();
        // The refused second logon reports the key in its error message and starts no session.
        assertEquals("Unknown or used challenge key",
                again.logon(StandIn.DOMAIN, StandIn.ADMIN, StandIn.PASSWORD, key, RequestHostCode.No).getErrorStack().get(0).getErrorMessage());
        assertFalse(again.isSessionAlive());
    }

    @Test
    public void logonWithResponseChallengeAndClientKey() {
        AdministrationBean bean = new AdministrationBean();
        // This overload takes two strings after the response, here "1234" and "clientkey", and no
        // request host code.
        assertEquals(Integer.valueOf(0), bean.logon(StandIn.DOMAIN, StandIn.ADMIN, StandIn.PASSWORD, "1234", "clientkey").getReturnCode());
        assertTrue(bean.isSessionAlive());
    }

    @Test
    public void logoffEndsTheSessionOnTheServer() {
        AdministrationBean bean = new AdministrationBean();
        // The session ID is kept so the server can be asked about it after logoff.
        String sessionID = bean.logon(StandIn.DOMAIN, StandIn.ADMIN, null, null, StandIn.PASSWORD, RequestHostCode.No)
                .getResults().getSessionID();
        // Logoff also marks the bean's own session as ended.
        assertEquals(Integer.valueOf(0), bean.logoff().getReturnCode());
        assertFalse(bean.isSessionAlive());

        // A port built directly and pointed at the stub bypasses the bean, so the ended session ID
        // can be sent again.
        AdministrationPortType port = new Administration().getAdministrationPortType();
        ((BindingProvider) port).getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, StandIn.url);
        AdministrationSession ended = new AdministrationSession(port, sessionID);
        UserCommandResponse response = new UserHandler(ended).view(StandIn.DOMAIN, StandIn.ADMIN);
        // The server answers with session stopped, and the AdministrationSession then marks itself
        // inactive.
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED.ordinal()), response.getStatusCode());
        assertFalse(ended.isSessionActive());
    }

    @Test
    public void failoverToTheBackupUrl() throws Exception {
        // The primary is unreachable and the backup is the stub, so the logon can only succeed
        // through the backup. The next @Before restores the primary URL.
        StandIn.setting("m_primarySoapURL", "http://localhost:1/");
        StandIn.setting("m_backupSoapURL", StandIn.url);
        AdministrationBean bean = new AdministrationBean();
        Credentials results = bean.logon(StandIn.DOMAIN, StandIn.ADMIN, null, null, StandIn.PASSWORD, RequestHostCode.No).getResults();
        assertNotNull(results.getSessionID());
        assertTrue(bean.isSessionAlive());
    }
}
