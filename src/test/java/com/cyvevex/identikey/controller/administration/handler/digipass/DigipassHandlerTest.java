/*
 * Exercises DigipassHandler against the shared stub. Before each test, a logged-on session imports
 * a new serial with two DP300 applications into the devices domain and makes sure a user named
 * owner exists. The tests check viewing, the rules for assigning and unassigning, moving,
 * updating, resetting activation, deleting and combined search criteria. A refusal is checked as a
 * status ordinal plus exactly one error.
 */
package com.cyvevex.identikey.controller.administration.handler.digipass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.model.Digipass;
import com.cyvevex.identikey.model.DigipassApplication;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.w3._2001.xmlschema.UnsignedInt;

public class DigipassHandlerTest {
    private static final String DOMAIN = "devices";
    /**
     * Static, so the count keeps running across the new test instance JUnit makes for each test.
     * Successive serials are DPH0000001, DPH0000002 and so on, so each test imports a device the
     * shared server has not seen.
     */
    private static int next;
    private AdministrationBean admin;
    private DigipassHandler digipasses;
    private String serial;

    @Before
    public void importDevice() throws Exception {
        // logon also calls StandIn.start, so the server is running and the settings are restored.
        admin = StandIn.logon();
        digipasses = admin.getDigipassHandler();
        serial = String.format("DPH%07d", ++next);
        StandIn.importDPX(admin, DOMAIN, serial + ",APPL1,RO,DP300", serial + ",SIGN1,SG,DP300");
        // createUser ignores its result, so a repeated owner in later tests does not stop the
        // setup; the tests only need the user to exist.
        StandIn.createUser(admin, DOMAIN, "owner", "pw");
    }

    private static void ok(DigipassCommandResponse response) {
        // The server's error detail is the assertion message, so a failure shows why the call was
        // refused.
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
    }

    private static void refused(DigipassCommandResponse response, StatusCodeEnum status) {
        assertEquals(Integer.valueOf(status.ordinal()), response.getStatusCode());
        assertEquals(1, response.getErrorStack().size());
    }

    @Test
    public void viewShowsTheImportedDevice() {
        Digipass viewed = digipasses.view(serial).getResults();
        assertEquals(DOMAIN, viewed.getDomain());
        assertEquals("DP300", viewed.getDigipassType());
        assertEquals("Unassigned", viewed.getAssignStatus());
        // Both imported applications are listed, separated by a comma.
        assertEquals("APPL1,SIGN1", viewed.getActiveApplicationNames());
        assertNull(viewed.getAssignedUserID());
        refused(digipasses.view("NOSUCHDP"), StatusCodeEnum.STAT_NOT_FOUND);
    }

    @Test
    public void assignOnlyToAnExistingUserThenUnassign() {
        // Assigning to a user that does not exist is not found. Assigning an assigned device
        // again, or unassigning an unassigned one, is invalid input.
        refused(digipasses.assign(DOMAIN, serial, "nobody", null), StatusCodeEnum.STAT_NOT_FOUND);
        ok(digipasses.assign(DOMAIN, serial, "owner", null));
        Digipass viewed = digipasses.view(serial).getResults();
        assertEquals("owner", viewed.getAssignedUserID());
        assertEquals("Assigned", viewed.getAssignStatus());
        // A null grace period gives 0 days, and UnsignedInt(7) further down gives 7.
        assertEquals(0L, viewed.getGracePeriodDays().getValue());
        // The assignment is also visible from the user's side, and unassigning clears it there.
        assertEquals(serial, admin.getUserHandler().view(DOMAIN, "owner").getResults().getAssignedDigipass());
        refused(digipasses.assign(DOMAIN, serial, "owner", null), StatusCodeEnum.STAT_INVALID_INPUT);

        ok(digipasses.unassign(serial));
        assertEquals("Unassigned", digipasses.view(serial).getResults().getAssignStatus());
        assertNull(admin.getUserHandler().view(DOMAIN, "owner").getResults().getAssignedDigipass());
        refused(digipasses.unassign(serial), StatusCodeEnum.STAT_INVALID_INPUT);

        ok(digipasses.assign(DOMAIN, serial, "owner", new UnsignedInt(7)));
        assertEquals(7L, digipasses.view(serial).getResults().getGracePeriodDays().getValue());
    }

    @Test
    public void moveUpdateResetAndDelete() {
        // A move that names the wrong source domain is not found. A successful move takes both
        // applications along, as the search by serial in the new domain finds 2.
        refused(digipasses.move("elsewhere", serial, "other", null), StatusCodeEnum.STAT_NOT_FOUND);
        Digipass moved = digipasses.move(DOMAIN, serial, "elsewhere", "branch").getResults();
        assertEquals("elsewhere", moved.getDomain());
        assertEquals("branch", moved.getOrganizationalUnit());
        DigipassApplication criteria = new DigipassApplication();
        criteria.setSerialNumber(serial);
        criteria.setDomain("elsewhere");
        assertEquals(2, admin.getDigipassApplicationHandler().search(criteria).getResults().size());

        Digipass update = new Digipass();
        update.setSerialNumber(serial);
        update.setDPDescription("front desk");
        ok(digipasses.update(update));
        assertEquals("front desk", digipasses.view(serial).getResults().getDPDescription());

        // resetActivation returns the device with its active count at zero.
        assertEquals(0L, digipasses.resetActivation(serial).getResults().getActiveCount().getValue());

        // Deleting the device also removes its applications, so viewing APPL1 afterwards is not
        // found.
        ok(digipasses.delete(serial));
        refused(digipasses.view(serial), StatusCodeEnum.STAT_NOT_FOUND);
        assertEquals(Integer.valueOf(StatusCodeEnum.STAT_NOT_FOUND.ordinal()),
                admin.getDigipassApplicationHandler().view(serial, "APPL1").getStatusCode());
    }

    @Test
    public void searchMatchesEveryCriterionAndReturnsTheSevenFields() {
        // Appending "X" makes a serial that sorts right after the first, so the range from serial
        // to other covers both devices, returned in that order.
        String other = serial + "X";
        StandIn.importDPX(admin, DOMAIN, other + ",OTP1,RO,GO6");
        digipasses.assign(DOMAIN, other, "owner", null);
        DigipassSearchParams params = new DigipassSearchParams();
        params.setSerialNumber(serial);
        params.setToSerialNumber(other);
        params.setDomain(DOMAIN);
        List<Digipass> found = digipasses.search(params).getResults();
        assertEquals(List.of(serial, other), found.stream().map(Digipass::getSerialNumber).collect(Collectors.toList()));
        // Search results carry only the summary fields, not the active application names that view
        // returns.
        assertNull(found.get(0).getActiveApplicationNames());

        // Every criterion must match, so the assigned GO6 device with OTP1 is the only result.
        params.setAssignStatus(DigipassSearchParams.SearchChoice.Yes);
        params.setDigipassType("GO6");
        params.setApplicationName("OTP1");
        params.setApplicationType("RO");
        found = digipasses.search(params).getResults();
        assertEquals(1, found.size());
        assertEquals("owner", found.get(0).getAssignedUserID());
        assertEquals(5, found.get(0).getAttributes().size()); // the seven fields, less the unset OU and description

        params.setAssignStatus(DigipassSearchParams.SearchChoice.No);
        // Asking for unassigned devices excludes the GO6 device, and the first device already
        // fails the GO6 type, so nothing is left.
        assertEquals(0, digipasses.search(params).getResults().size());
    }
}
