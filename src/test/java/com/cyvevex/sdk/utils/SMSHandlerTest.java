/*
 * Checks SMSHandler.generateSMSRequest against SmsGatewayStub, an HTTP gateway on a free local
 * port that records each phone and text it receives. The request URL template is written by
 * reflection into SMSHandler's private m_SMS_Request_URL, so the handler sends to that port.
 * Accepted messages must return true and be recorded. An empty or non-numeric phone, or a stopped
 * gateway, must return false.
 */
package com.cyvevex.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.SmsGatewayStub;

public class SMSHandlerTest {
    private SmsGatewayStub gateway;
    private SMSHandler sms;

    /** The shipped settings, with the gateway on a free port of this machine. */
    @Before
    public void startGateway() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed again so the gateway can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String template = "http://localhost:" + port + "/send?phone=%phone_id%&text=%sms_text%";
        gateway = new SmsGatewayStub(template, "Error");
        gateway.start(port);
        sms = new SMSHandler();
        // Set after construction, so this template replaces whatever the constructor put in the
        // field.
        Field url = SMSHandler.class.getDeclaredField("m_SMS_Request_URL");
        url.setAccessible(true);
        url.set(sms, template);
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    @Test
    public void acceptedMessageReachesTheGateway() {
        assertTrue(sms.generateSMSRequest("3212345678", "Your code: 1234 & more"));
        assertEquals(1, gateway.messages().size());
        // The text arrives unchanged, ampersand and spaces included, so the handler has to encode
        // it in the query string.
        assertArrayEquals(new String[] {"3212345678", "Your code: 1234 & more"}, gateway.messages().get(0));
        assertEquals("http://localhost:8080/pkg", sms.getURLMiddlet());
        // A leading plus must be kept in the phone number passed on.
        assertTrue(sms.generateSMSRequest("+3212345678", "international"));
        assertEquals("+3212345678", gateway.messages().get(1)[0]);
    }

    @Test
    public void failTextOrNoGatewayGivesFalse() {
        assertFalse(sms.generateSMSRequest("", "text"));
        assertFalse(sms.generateSMSRequest("not-a-number", "text"));
        // Neither refused phone number may reach the gateway.
        assertEquals(0, gateway.messages().size());
        // Once the gateway is stopped, the call cannot connect, and it must return false rather
        // than throw.
        gateway.stop();
        assertFalse(sms.generateSMSRequest("3212345678", "text"));
    }
}
