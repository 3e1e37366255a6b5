/*
 * Tests the user handler on users in the "users" domain: create, view, update, delete, flag
 * changes, passwords, expiration, privileges, linking, moving and search. Each test creates its
 * own users through one helper, then checks the outcome with view or with the user the call
 * returns. Two helpers state the response contract. Success is a zero return code. A refusal is a
 * given status code, compared by enum ordinal, with exactly one error on the stack.
 */
package com.cyvevex.identikey.controller.administration.handler.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.controller.administration.handler.user.UserSearchParams.SearchChoice;
import com.cyvevex.identikey.model.User;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

public class UserHandlerTest {
    private static final String DOMAIN = "users";
    /** Held so that its finalizer does not log the session off while the handler uses it. */
    private AdministrationBean admin;
    private UserHandler users;

    @Before
    public void logon() throws Exception {
        admin = StandIn.logon();
        users = admin.getUserHandler();
    }

    private String create(String userID) {
        User user = new User();
        user.setUserID(userID);
        user.setDomain(DOMAIN);
        user.setOrganizationalUnit("sales");
        user.setEmail(userID + "@example.com");
        user.setPassword("secret");
        assertEquals(Integer.valueOf(0), users.create(user).getReturnCode());
        return userID;
    }

    /**
     * Uses generateErrorMsg as the assertion message, so a failure shows the handler's own error
     * text.
     */
    private static void ok(UserCommandResponse response) {
        assertEquals(response.generateErrorMsg(), Integer.valueOf(0), response.getReturnCode());
    }

    /**
     * Checks both the status ordinal and that exactly one error was recorded.
     */
    private static void refused(UserCommandResponse response, StatusCodeEnum status) {
        assertEquals(Integer.valueOf(status.ordinal()), response.getStatusCode());
        assertEquals(1, response.getErrorStack().size());
    }

    @Test
    public void createViewUpdateDelete() {
        String id = create("create1");
        // A viewed user fed back into create has the same domain and ID, so it must hit
        // STAT_DUPLICATE.
        refused(users.create(users.view(DOMAIN, id).getResults()), StatusCodeEnum.STAT_DUPLICATE);
        User viewed = users.view(DOMAIN, id).getResults();
        assertEquals("create1@example.com", viewed.getEmail());
        assertEquals("sales", viewed.getOrganizationalUnit());
        // A new user starts enabled with status 0 and a create time, and view does not return the
        // password that create was given.
        assertEquals(Boolean.FALSE, viewed.getDisabled());
        assertEquals(Integer.valueOf(0), viewed.getStatus());
        assertTrue(viewed.getCreateTime() != null);
        assertNull(viewed.getPassword());

        // The update holds only the keys and a description, and only the description is checked
        // afterwards.
        User update = new User();
        update.setUserID(id);
        update.setDomain(DOMAIN);
        update.setDescription("updated");
        ok(users.update(update));
        assertEquals("updated", users.view(DOMAIN, id).getResults().getDescription());

        ok(users.delete(DOMAIN, id));
        refused(users.view(DOMAIN, id), StatusCodeEnum.STAT_NOT_FOUND);
        // A second delete of the same user is refused as not found.
        refused(users.delete(DOMAIN, id), StatusCodeEnum.STAT_NOT_FOUND);
    }

    @Test
    public void disableEnableAndUnlock() {
        String id = create("flags1");
        assertEquals(Boolean.TRUE, users.disable(DOMAIN, id).getResults().getDisabled());
        assertEquals(Boolean.TRUE, users.view(DOMAIN, id).getResults().getDisabled());
        assertEquals(Boolean.FALSE, users.enable(DOMAIN, id).getResults().getDisabled());
        assertEquals(Boolean.FALSE, users.unlock(DOMAIN, id).getResults().getLocked());
    }

    @Test
    public void setPasswordNeedsAMatchingConfirmation() throws Exception {
        String id = create("password1");
        // A new password that differs from its confirmation is refused with STAT_INVALID_INPUT,
        // while a matching pair succeeds.
        refused(users.setPassword(DOMAIN, id, "new1", "new2"), StatusCodeEnum.STAT_INVALID_INPUT);
        ok(users.setPassword(DOMAIN, id, "new1", "new1"));
        ok(users.resetPassword(DOMAIN, id));
    }

    @Test
    public void expirationIsSetAndCleared() throws Exception {
        String id = create("expires1");
        // A fixed millisecond instant, so equality with the viewed expiration is exact.
        Date date = new Date(1893456000000L);
        ok(users.setExpiration(DOMAIN, id, date));
        assertEquals(date, users.view(DOMAIN, id).getResults().getExpirationTime());
        // Passing null clears the expiration, and view then returns null.
        ok(users.setExpiration(DOMAIN, id, null));
        assertNull(users.view(DOMAIN, id).getResults().getExpirationTime());
    }

    @Test
    public void administrativePrivileges() {
        String id = create("privileges1");
        // The privilege string is stored and read back unchanged.
        ok(users.setAdministrativePrivileges(DOMAIN, id, "Users:Read"));
        assertEquals("Users:Read", users.getAdministrativePrivileges(DOMAIN, id).getResults().getLogicalAdminPrivileges());
    }

    @Test
    public void linkOnlyToAnExistingUserThenUnlink() {
        String id = create("link1");
        String master = create("master1");
        // Linking to a user that does not exist is refused as not found. Linking to an existing
        // one sets getUseDPFromUserID to the master user, and unlink clears it again.
        refused(users.link(DOMAIN, id, DOMAIN, "nobody"), StatusCodeEnum.STAT_NOT_FOUND);
        ok(users.link(DOMAIN, id, DOMAIN, master));
        assertEquals(master, users.view(DOMAIN, id).getResults().getUseDPFromUserID());
        ok(users.unlink(DOMAIN, id));
        assertNull(users.view(DOMAIN, id).getResults().getUseDPFromUserID());
    }

    @Test
    public void moveAndResetLastAuthTime() {
        String id = create("move1");
        // move returns the moved user, so the new unit is read straight from the response.
        assertEquals("support", users.move(DOMAIN, id, "support").getResults().getOrganizationalUnit());
        ok(users.resetLastAuthTime(DOMAIN, id));
        refused(users.resetLastAuthTime(DOMAIN, "nobody"), StatusCodeEnum.STAT_NOT_FOUND);
    }

    @Test
    public void searchMatchesEveryCriterionAndReturnsTheSevenFields() {
        create("search-a");
        create("search-b");
        create("search-c");
        // search-b is disabled so that the second search can single it out.
        users.disable(DOMAIN, "search-b");
        // The first search filters by domain, unit and an ID range from "search-a" to "search-b".
        // Both ends are included, search-c falls outside, and the results come back a before b.
        UserSearchParams params = new UserSearchParams();
        params.setDomain(DOMAIN);
        params.setOrganizationalUnit("sales");
        params.setUserID("search-a");
        params.setToUserID("search-b");
        List<User> found = users.search(params).getResults();
        assertEquals(List.of("search-a", "search-b"), found.stream().map(User::getUserID).collect(Collectors.toList()));
        // the seven requested fields, less the assigned Digipass that this user has none of
        assertEquals(6, found.get(0).getAttributes().size());
        assertEquals("Unassigned", found.get(0).getHasDP());
        // E-mail is not among the returned fields, so it is null even though create set it.
        assertNull(found.get(0).getEmail());

        // The range is cleared and flags are used instead: disabled Yes, locked No, HasDP No. Only
        // search-b matches, because the other two users are enabled.
        params.setToUserID(null);
        params.setUserID(null);
        params.setDisabled(SearchChoice.Yes);
        params.setLocked(SearchChoice.No);
        params.setHasDP(SearchChoice.No);
        found = users.search(params).getResults();
        assertEquals(List.of("search-b"), found.stream().map(User::getUserID).collect(Collectors.toList()));
        assertFalse(found.get(0).getLocked());
    }
}
