/*
 * Exercises DigipassApplicationHandler against the shared stub. Before each test, a new serial
 * with one RO application, APPL1, is imported and assigned to a new user with a known static
 * password. Each test reads the state back after every change, through view or through the info
 * fields of getInformation. The tests cover activation, EMV-CAP creation and deletion, PIN
 * handling, test authentications and error counts, the event counter, unlock codes, virtual OTP
 * delivery and search. A refusal is checked as a status ordinal plus exactly one error.
 */
package com.cyvevex.identikey.controller.administration.handler.digipassappl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.model.DigipassApplication;
import com.cyvevex.identikey.model.DigipassApplicationInfo;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class DigipassApplicationHandlerTest {
    private static final String DOMAIN = "applications";
    private static final String APPL = "APPL1";
    /**
     * Static, so successive tests get serials DPA0000001, DPA0000002 and so on, with users
     * holder1, holder2 and so on, each new to the shared server.
     */
    private static int next;
    /** Held so that its finalizer does not log the session off while the handler uses it. */
    private AdministrationBean admin;
    private DigipassApplicationHandler applications;
    private String serial;

    @Before
    public void importAssignedDevice() throws Exception {
        admin = StandIn.logon();
        applications = admin.getDigipassApplicationHandler();
        serial = String.format("DPA%07d", ++next);
        // The device has exactly one application, which is why a search by serial returns one
        // match.
        StandIn.importDPX(admin, DOMAIN, serial + "," + APPL + ",RO,DP300");
        StandIn.createUser(admin, DOMAIN, "holder" + next, "device-pw");
        // The assign result is not checked; the tests that rely on the user's password assume it
        // succeeded.
        admin.getDigipassHandler().assign(DOMAIN, serial, "holder" + next, null);
    }

    private static void ok(DigipassApplicationCommandResponse response) {
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
    }

    private static void refused(DigipassApplicationCommandResponse response, StatusCodeEnum status) {
        assertEquals(Integer.valueOf(status.ordinal()), response.getStatusCode());
        assertEquals(1, response.getErrorStack().size());
    }

    private DigipassApplicationInfo info() {
        // Fetched anew on each call, so every assertion sees the state after the latest change.
        return applications.getInformation(serial, APPL).getResults().getInfoFields();
    }

    @Test
    public void viewActivateAndDeactivate() {
        DigipassApplication viewed = applications.view(serial, APPL).getResults();
        assertEquals("RO", viewed.getApplicationType());
        assertEquals(Integer.valueOf(1), viewed.getApplicationNumber());
        assertEquals(Boolean.TRUE, viewed.getActive());
        // Deactivate and activate return the application in its new state, and the view after it
        // confirms the change was stored.
        assertEquals(Boolean.FALSE, applications.deactivate(serial, APPL).getResults().getActive());
        assertEquals(Boolean.FALSE, applications.view(serial, APPL).getResults().getActive());
        assertEquals(Boolean.TRUE, applications.activate(serial, APPL).getResults().getActive());
        refused(applications.view(serial, "NOSUCH"), StatusCodeEnum.STAT_NOT_FOUND);
    }

    @Test
    public void createEmvCapAndDelete() {
        DigipassApplication card = new DigipassApplication();
        card.setSerialNumber(serial);
        card.setApplicationName("CAP1");
        card.setCardAID("A0000000048002");
        card.setCardATC("0012");
        card.setEmvType("CAP");
        // The card AID and ATC are read back unchanged, while the type is reported as "EMV-CAP".
        ok(applications.createEmvCap(card));
        DigipassApplication viewed = applications.view(serial, "CAP1").getResults();
        assertEquals("A0000000048002", viewed.getCardAID());
        assertEquals("0012", viewed.getCardATC());
        assertEquals("EMV-CAP", viewed.getApplicationType());
        // Creating an application under a name the device already has is refused as a duplicate.
        refused(applications.createEmvCap(card), StatusCodeEnum.STAT_DUPLICATE);

        ok(applications.delete(serial, "CAP1"));
        refused(applications.view(serial, "CAP1"), StatusCodeEnum.STAT_NOT_FOUND);
    }

    @Test
    public void pinSupportAndInformation() {
        // A PIN change cannot be forced while PIN support is off, and becomes possible once it is
        // enabled.
        refused(applications.forcePINChange(serial, APPL), StatusCodeEnum.STAT_INVALID_INPUT);
        ok(applications.enablePinSupport(serial, APPL));
        assertTrue(info().isPINSupportEnabled());
        ok(applications.forcePINChange(serial, APPL));
        assertTrue(info().isPINChangOn());
        // setPIN needs the new PIN and its confirmation to match. A matching pair clears the
        // pending change, and resetPIN sets it again.
        refused(applications.setPIN(serial, APPL, "1234", "4321"), StatusCodeEnum.STAT_INVALID_INPUT);
        ok(applications.setPIN(serial, APPL, "1234", "1234"));
        assertFalse(info().isPINChangOn());
        ok(applications.resetPIN(serial, APPL));
        assertTrue(info().isPINChangOn());
        ok(applications.disablePinSupport(serial, APPL));
        assertFalse(info().isPINSupportEnabled());
        // With PIN support off, APPL1 reports itself as time based. Its error count is still 0
        // because no test has failed yet.
        assertTrue(info().isTimeBased());
        assertEquals(Integer.valueOf(0), info().getErrorCount());
    }

    @Test
    public void testsPassByThePasswordRuleAndFailuresCount() {
        // With a null PIN, the user's static password passes with result code "0".
        DigipassApplication passed = applications.testApplication(serial, APPL, null, "device-pw").getResults();
        assertEquals("0", passed.getResultCode());
        // A wrong OTP is refused but still returns results, with code "1" and the message.
        DigipassApplicationCommandResponse failed = applications.testApplication(serial, APPL, "1234", "wrong");
        refused(failed, StatusCodeEnum.STAT_ACCESS_DENIED);
        assertEquals("1", failed.getResults().getResultCode());
        assertEquals("OTP is not valid", failed.getResults().getResultMessage());
        assertEquals("0", applications.testSignature(serial, APPL, List.of("100", "EUR"), "device-pw").getResults().getResultCode());
        refused(applications.testSignature(serial, APPL, List.of("100"), "bad"), StatusCodeEnum.STAT_ACCESS_DENIED);
        // The failed application test and the failed signature test make two failures, and
        // resetErrorCount brings the count back to 0.
        assertEquals(Integer.valueOf(2), info().getErrorCount());
        ok(applications.resetErrorCount(serial, APPL));
        assertEquals(Integer.valueOf(0), info().getErrorCount());
    }

    @Test
    public void eventCounterAndResetAppl() {
        // A non-numeric counter is refused. "42" is accepted, returned as a string and makes the
        // application report itself as event based.
        refused(applications.setEventCounter(serial, APPL, "ten"), StatusCodeEnum.STAT_INVALID_INPUT);
        assertEquals("42", applications.setEventCounter(serial, APPL, "42").getResults().getEventCounter());
        assertTrue(info().isEventBased());
        // This failed test raises the error count, so the reset below can be seen clearing it
        // along with the counter.
        applications.testApplication(serial, APPL, null, "wrong");
        ok(applications.resetAppl(serial, APPL));
        assertEquals("0", applications.view(serial, APPL).getResults().getEventCounter());
        assertEquals(Integer.valueOf(0), info().getErrorCount());
    }

    @Test
    public void unlockCodeDependsOnTheChallenge() {
        // The unlock code is 8 characters long and depends only on the challenge. The same
        // challenge gives the same code, another challenge a different one, and an empty challenge
        // is refused.
        String first = applications.unlock(serial, APPL, "11111111").getResults().getUnlockCode();
        assertEquals(8, first.length());
        assertEquals(first, applications.unlock(serial, APPL, "11111111").getResults().getUnlockCode());
        assertNotEquals(first, applications.unlock(serial, APPL, "22222222").getResults().getUnlockCode());
        refused(applications.unlock(serial, APPL, ""), StatusCodeEnum.STAT_INVALID_INPUT);
    }

    @Test
    public void virtualOtpNeedsTheAddressOfItsDeliveryMethod() {
        // SMS needs the phone number and Email needs the email address; an empty email counts as
        // missing, even when a phone number is given.
        ok(applications.genVirtualOTP(serial, APPL, "SMS", "+3212345678", null));
        refused(applications.genVirtualOTP(serial, APPL, "SMS", null, "a@example.com"), StatusCodeEnum.STAT_INVALID_INPUT);
        ok(applications.genVirtualOTP(serial, APPL, "Email", null, "a@example.com"));
        refused(applications.genVirtualOTP(serial, APPL, "Email", "+3212345678", ""), StatusCodeEnum.STAT_INVALID_INPUT);
    }

    @Test
    public void searchReturnsSerialAndNameOfEachMatch() {
        DigipassApplication criteria = new DigipassApplication();
        criteria.setSerialNumber(serial);
        List<DigipassApplication> found = applications.search(criteria).getResults();
        assertEquals(1, found.size());
        assertEquals(APPL, found.get(0).getApplicationName());
        // Each match carries only two attributes, one of them the application name.
        assertEquals(2, found.get(0).getAttributes().size());
        // APPL1 is an RO application, so adding the type CR leaves no match.
        criteria.setApplicationType("CR");
        assertEquals(0, applications.search(criteria).getResults().size());
    }
}
