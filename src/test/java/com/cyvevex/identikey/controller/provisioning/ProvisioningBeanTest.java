/*
 * Tests the provisioning bean, which registers and activates devices for users created fresh per
 * test in "provisioned" with the static password "pw". Registration assigns a new serial to the
 * user, and the test checks the assignment through the admin session's getDigipassHandler.
 * Activation checks the response given and that the serial belongs to the calling user. Refusals
 * compare the status ordinal and the first error message.
 */
package com.cyvevex.identikey.controller.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.controller.authentication.AuthenticationBean;
import com.cyvevex.identikey.model.Provisioning;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import org.junit.Before;
import org.junit.Test;

public class ProvisioningBeanTest {
    private static final String DOMAIN = "provisioned";
    /**
     * A static counter across the class gives each test its own user (mobile1, mobile2, and so
     * on).
     */
    private static int next;
    private AdministrationBean admin;
    private final ProvisioningBean provisioning = new ProvisioningBean();
    private String user;

    @Before
    public void createUser() throws Exception {
        admin = StandIn.logon();
        user = "mobile" + ++next;
        StandIn.createUser(admin, DOMAIN, user, "pw");
    }

    /**
     * Returns the results so the caller can reuse the serial number and activation code.
     */
    private static Provisioning passes(ProvisioningCommandResponse response) {
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
        return response.getResults();
    }

    private static void refused(ProvisioningCommandResponse response, StatusCodeEnum status, String message) {
        assertEquals(Integer.valueOf(status.ordinal()), response.getStatusCode());
        assertEquals(message, response.getErrorStack().get(0).getErrorMessage());
    }

    @Test
    public void registerAssignsANewSoftwareDigipassThenActivateSetsThePassword() {
        // The four-argument form takes no password. The five-argument form checks the static
        // password, returns a serial and activation code that differ from the earlier call, and
        // refuses "bad".
        Provisioning web = passes(provisioning.registerDP4Web(DOMAIN, user, "alea1", "hash"));
        assertEquals(user, admin.getDigipassHandler().view(web.getSerialNumber()).getResults().getAssignedUserID());
        Provisioning again = passes(provisioning.registerDP4Web(DOMAIN, user, "alea1", "pw", "hash"));
        assertNotEquals(web.getSerialNumber(), again.getSerialNumber());
        assertNotEquals(web.getActivationCode(), again.getActivationCode());
        refused(provisioning.registerDP4Web(DOMAIN, user, "alea1", "bad", "hash"), StatusCodeEnum.STAT_ACCESS_DENIED,
                "The static password is wrong");

        // Activation refuses a response that is not valid, and also a new password that differs
        // from its confirmation. With the right response and matching passwords it passes, after
        // which "new" authenticates through AuthenticationBean.
        refused(provisioning.activateDP4Web(DOMAIN, user, "new", "new", web.getSerialNumber(), "not-a-response"),
                StatusCodeEnum.STAT_ACCESS_DENIED, "The response is not valid");
        refused(provisioning.activateDP4Web(DOMAIN, user, "new", "other", web.getSerialNumber(), "pw"),
                StatusCodeEnum.STAT_INVALID_INPUT, "The new password and its confirmation differ");
        passes(provisioning.activateDP4Web(DOMAIN, user, "new", "new", web.getSerialNumber(), "pw"));
        assertEquals(Integer.valueOf(0), new AuthenticationBean().authUser(DOMAIN, user, "new", "1234", "code").getReturnCode());
        // getActiveCount returns a wrapper whose getValue is a long, hence 1L; one activation
        // gives a count of one.
        assertEquals(1L, admin.getDigipassHandler().view(web.getSerialNumber()).getResults().getActiveCount().getValue());
    }

    @Test
    public void mobileActivatesOnlyASerialRegisteredToThatUser() {
        // Mobile registration also checks the static password: "pw" passes and "bad" is refused.
        Provisioning mobile = passes(provisioning.registerDP4Mobile(DOMAIN, user, "pw", null, "alea2"));
        refused(provisioning.registerDP4Mobile(DOMAIN, user, "bad", null, "alea2"), StatusCodeEnum.STAT_ACCESS_DENIED,
                "The static password is wrong");
        // A second user, named by adding "-other", cannot activate the first user's serial, and
        // the message names that serial.
        StandIn.createUser(admin, DOMAIN, user + "-other", "pw");
        refused(provisioning.activateDP4Mobile(DOMAIN, user + "-other", mobile.getSerialNumber(), "resp"),
                StatusCodeEnum.STAT_ACCESS_DENIED, "Digipass " + mobile.getSerialNumber() + " is not assigned to this user");
        passes(provisioning.activateDP4Mobile(DOMAIN, user, mobile.getSerialNumber(), "pw"));
    }

    @Test
    public void dp110IsAssignedOnceThenActivatedByItsUser() {
        // The serial is built from the user name (for example "P110mobile3") and imported
        // unassigned from a one-line file.
        String serial = "P110" + user;
        StandIn.importDPX(admin, DOMAIN, serial + ",APPL1,RO,DP110");
        // The wrong password is refused without assigning, since the right password succeeds next.
        // A second assign of the same serial fails because it is no longer unassigned.
        refused(provisioning.assignDP110(DOMAIN, user, "bad", serial, "1234", null, "key"), StatusCodeEnum.STAT_ACCESS_DENIED,
                "The static password is wrong");
        passes(provisioning.assignDP110(DOMAIN, user, "pw", serial, "1234", null, "key"));
        refused(provisioning.assignDP110(DOMAIN, user, "pw", serial, "1234", null, "key"), StatusCodeEnum.STAT_NOT_FOUND,
                "No unassigned Digipass " + serial);
        StandIn.createUser(admin, DOMAIN, user + "-other", "pw");
        // Activation is refused for another user and succeeds for the user the serial was assigned
        // to.
        refused(provisioning.activateDP110(DOMAIN, user + "-other", serial, "1234", "resp", "key"), StatusCodeEnum.STAT_ACCESS_DENIED,
                "Digipass " + serial + " is not assigned to this user");
        passes(provisioning.activateDP110(DOMAIN, user, serial, "1234", "pw", "key"));
    }
}
