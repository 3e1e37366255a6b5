/*
 * Tests the authentication bean against users created fresh for each test in the "people" domain
 * with the static password "pw". The bean is created directly, while the admin session only
 * creates users and changes their state. Refusals are checked by status ordinal and by the exact
 * text of the first error, so those messages are part of what the tests pin down. The tests cover
 * challenges, four authUser overloads, refusals based on user state, password updates and a call
 * that needs an assigned device.
 */
package com.cyvevex.identikey.controller.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.model.Credentials;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;
import com.cyvevex.identikey.model.User;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import org.junit.Before;
import org.junit.Test;

public class AuthenticationBeanTest {
    private static final String DOMAIN = "people";
    /**
     * Static, so it counts across all tests in the class. Each test gets a new user name, and a
     * changed password or lock from one test does not reach another.
     */
    private static int next;
    private AdministrationBean admin;
    private final AuthenticationBean authentication = new AuthenticationBean();
    private String user;

    @Before
    public void createUser() throws Exception {
        admin = StandIn.logon();
        // Pre-increment: the first test gets "person1", the next "person2", and so on.
        user = "person" + ++next;
        StandIn.createUser(admin, DOMAIN, user, "pw");
    }

    private static void passes(AuthenticationCommandResponse response) {
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
    }

    private static void refused(AuthenticationCommandResponse response, StatusCodeEnum status, String why) {
        assertEquals(Integer.valueOf(status.ordinal()), response.getStatusCode());
        assertEquals(why, response.getErrorStack().get(0).getErrorMessage());
    }

    @Test
    public void getChallengeGivesANewChallengeAndKeyEachCall() {
        Credentials first = authentication.getChallenge().getResults();
        Credentials second = authentication.getChallenge().getResults();
        // The challenge is eight characters, and two calls in a row give different keys.
        assertEquals(8, first.getChallenge().length());
        assertNotEquals(first.getChallengeKey(), second.getChallengeKey());
    }

    @Test
    public void authUserInItsFourForms() {
        // In this form the fifth argument is the static password: "pw" passes and "bad" gives
        // "Wrong password".
        passes(authentication.authUser(DOMAIN, user, "1234", "", "pw", RequestHostCode.No));
        refused(authentication.authUser(DOMAIN, user, "1234", "", "bad", RequestHostCode.No), StatusCodeEnum.STAT_ACCESS_DENIED, "Wrong password");

        // This form redeems a challenge key. The first use passes, while a second use of the same
        // key and a key never issued are both refused with one message.
        String key = authentication.getChallenge().getResults().getChallengeKey();
        passes(authentication.authUser(DOMAIN, user, "pw", key, RequestHostCode.No));
        refused(authentication.authUser(DOMAIN, user, "pw", key, RequestHostCode.No), StatusCodeEnum.STAT_ACCESS_DENIED,
                "Unknown or used challenge key");
        refused(authentication.authUser(DOMAIN, user, "pw", "never-issued", RequestHostCode.No), StatusCodeEnum.STAT_ACCESS_DENIED,
                "Unknown or used challenge key");

        // In this form the third argument is the password.
        passes(authentication.authUser(DOMAIN, user, "pw", "1234", "securecode"));
        refused(authentication.authUser(DOMAIN, user, "bad", "1234", "securecode"), StatusCodeEnum.STAT_ACCESS_DENIED, "Wrong password");

        // In this form the fourth argument is the password, followed by amount and currency. On
        // success the status message reads "Authentication succeeded".
        AuthenticationCommandResponse transaction = authentication.authUser(DOMAIN, user, "1234", "pw", "100", "EUR");
        passes(transaction);
        assertEquals("Authentication succeeded", transaction.getResults().getStatusMessage());
        refused(authentication.authUser(DOMAIN, user, "pw", "bad", "100", "EUR"), StatusCodeEnum.STAT_ACCESS_DENIED, "Wrong password");
    }

    @Test
    public void unknownDisabledOrLockedUsersAreRefused() {
        // An unknown user gives STAT_NOT_FOUND with its ID in the message, while a known user that
        // is disabled or locked gets STAT_ACCESS_DENIED with a message for each case.
        refused(authentication.authUser(DOMAIN, "nobody", "pw", "1234", "code"), StatusCodeEnum.STAT_NOT_FOUND, "User nobody not found");
        admin.getUserHandler().disable(DOMAIN, user);
        refused(authentication.authUser(DOMAIN, user, "pw", "1234", "code"), StatusCodeEnum.STAT_ACCESS_DENIED, "User is disabled");
        admin.getUserHandler().enable(DOMAIN, user);
        // The lock is set through update with only the keys and the locked flag.
        User locked = new User();
        locked.setUserID(user);
        locked.setDomain(DOMAIN);
        locked.setLocked(true);
        admin.getUserHandler().update(locked);
        refused(authentication.authUser(DOMAIN, user, "pw", "1234", "code"), StatusCodeEnum.STAT_ACCESS_DENIED, "User is locked");
        admin.getUserHandler().unlock(DOMAIN, user);
        // After enable and unlock the same call passes, so neither flag is left set.
        passes(authentication.authUser(DOMAIN, user, "pw", "1234", "code"));
    }

    @Test
    public void updatePasswordChecksTheOldAndTheConfirmation() {
        // A wrong old password is refused as access denied. A right old password with a mismatched
        // confirmation is refused as invalid input.
        refused(authentication.updatePassword(DOMAIN, user, "bad", "new", "new"), StatusCodeEnum.STAT_ACCESS_DENIED, "The static password is wrong");
        refused(authentication.updatePassword(DOMAIN, user, "pw", "new", "other"), StatusCodeEnum.STAT_INVALID_INPUT,
                "The new password and its confirmation differ");
        passes(authentication.updatePassword(DOMAIN, user, "pw", "new", "new"));
        // After the update the new password authenticates and the old one is refused.
        passes(authentication.authUser(DOMAIN, user, "new", "1234", "code"));
        refused(authentication.authUser(DOMAIN, user, "pw", "1234", "code"), StatusCodeEnum.STAT_ACCESS_DENIED, "Wrong password");
    }

    @Test
    public void changeEncStatPwdNeedsAKnownUserWithADigipass() {
        // The call needs a known user with an assigned device. An unknown user is not found, and a
        // user without a device gets STAT_INVALID_INPUT.
        refused(authentication.changeEncStatPwdDP110(DOMAIN, "nobody", "cespr", "1234", "key"), StatusCodeEnum.STAT_NOT_FOUND,
                "User nobody not found");
        refused(authentication.changeEncStatPwdDP110(DOMAIN, user, "cespr", "1234", "key"), StatusCodeEnum.STAT_INVALID_INPUT,
                "User has no Digipass assigned");
        // The serial is built from the user name (for example "AUTperson5"), so each test imports
        // its own device before assigning it and passing.
        String serial = "AUT" + user;
        StandIn.importDPX(admin, DOMAIN, serial + ",APPL1,RO,DP110");
        admin.getDigipassHandler().assign(DOMAIN, serial, user, null);
        passes(authentication.changeEncStatPwdDP110(DOMAIN, user, "cespr", "1234", "key"));
    }
}
