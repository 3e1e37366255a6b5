/*
 * Runs one administration session against the configured server, printing the return and status
 * codes of each response. It logs on, creates two users in one organizational unit, searches that
 * unit, views and then disables the first user, and logs off. The arguments replace the default
 * domain, administrator and password by position. Only the logon result can end the run early:
 * when it leaves no live session, main returns. Every later step prints its outcome and carries
 * on, even if a step fails.
 */
package example;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.controller.administration.handler.user.UserCommandResponse;
import com.cyvevex.identikey.controller.administration.handler.user.UserHandler;
import com.cyvevex.identikey.controller.administration.handler.user.UserQueryResponse;
import com.cyvevex.identikey.controller.administration.handler.user.UserSearchParams;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;
import com.cyvevex.identikey.model.User;

/**
 * Example of the library's use against the server at soap.host.primary (by default the stand-in
 * at http://localhost:8888): logs on as the administrator, creates two users, searches them, views
 * one, disables it, and logs off. Arguments: [domain [administrator [password]]].
 */
public class AdministrationExample {
    public static void main(String[] args) {
        // Missing trailing arguments fall back to defaults, so a single argument changes only the
        // domain and keeps the default administrator and password.
        String domain = args.length > 0 ? args[0] : "master";
        String admin = args.length > 1 ? args[1] : "admin";
        String password = args.length > 2 ? args[2] : "Admin1234";

        AdministrationBean administration = new AdministrationBean();
        // The logon response is printed before the session check, so a refusal's error detail is
        // shown before main returns.
        print("logon", administration.logon(domain, admin, null, null, password, RequestHostCode.No));
        // Without a live session the handlers below would have no session to act under, so the run
        // stops here.
        if (!administration.isSessionAlive()) {
            return;
        }
        UserHandler users = administration.getUserHandler();
        // Both users get the same organizational unit, which is what the search below filters on;
        // the email and password are derived from each user ID.
        for (String userID : new String[] {"alice", "bob"}) {
            User user = new User();
            user.setUserID(userID);
            user.setDomain(domain);
            user.setOrganizationalUnit("example");
            user.setEmail(userID + "@example.com");
            user.setPassword(userID + "-password");
            // A failed create is only printed, and the loop goes on to the next user.
            UserCommandResponse created = users.create(user);
            print("create " + userID, created);
        }

        // The criteria are the domain plus the unit, so the results also include any users already
        // in that unit.
        UserSearchParams params = new UserSearchParams();
        params.setDomain(domain);
        params.setOrganizationalUnit("example");
        UserQueryResponse found = users.search(params);
        print("search", found);
        // The results can be null, for instance when the search is refused, so they are checked
        // before the loop.
        if (found.getResults() != null) {
            for (User user : found.getResults()) {
                // The escaped backslash prints a single backslash between the domain and the user
                // ID.
                System.out.println("  found " + user.getDomain() + "\\" + user.getUserID() + " OU=" + user.getOrganizationalUnit()
                        + " disabled=" + user.getDisabled() + " locked=" + user.getLocked() + " hasDP=" + user.getHasDP());
            }
        }

        // View and disable both return the user record, and show prints it whenever it is present.
        UserCommandResponse viewed = users.view(domain, "alice");
        print("view alice", viewed);
        show(viewed.getResults());
        UserCommandResponse disabled = users.disable(domain, "alice");
        print("disable alice", disabled);
        show(disabled.getResults());

        print("logoff", administration.logoff());
    }

    private static void print(String what, IdentikeyResponse response) {
        System.out.println(what + ": returnCode=" + response.getReturnCode() + " statusCode=" + response.getStatusCode());
        // A zero return code counts as success here; any other value adds the detail line built by
        // generateErrorMsg (see IdentikeyResponseTest for its format).
        if (response.getReturnCode() != 0) {
            System.out.println("  " + response.generateErrorMsg());
        }
    }

    private static void show(User user) {
        // Nothing is printed when the results are null, as happens after a refused view or
        // disable.
        if (user != null) {
            System.out.println("  " + user.getDomain() + "\\" + user.getUserID() + " email=" + user.getEmail() + " OU="
                    + user.getOrganizationalUnit() + " disabled=" + user.getDisabled() + " created=" + user.getCreateTime());
        }
    }
}
