/*
 * Shared test fixture that runs at most one AuthenticationServerStub on a free local port. It also
 * rewrites private fields of the ConfigurationBean singleton, so that beans created afterwards
 * talk to that stub. start launches the server only on its first call, but it reapplies the URL
 * and password-format settings on every call. This undoes changes that other tests made to the
 * shared configuration, such as an unreachable primary URL. logon calls start before it opens a
 * session. importDPX and createUser need a session from logon.
 */
package com.cyvevex.identikey;

import com.cyvevex.identikey.controller.ConfigurationBean;
import com.cyvevex.identikey.controller.administration.AdministrationBean;
import com.cyvevex.identikey.controller.administration.handler.dpxfile.DPXFileHandler;
import com.cyvevex.identikey.model.User;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import stubs.AuthenticationServerStub;

/** Starts one authentication server stand-in for the tests and points the library's settings at it. */
public final class StandIn {
    /**
     * The stub is built with these credentials, and logon and the tests log on with the same
     * values.
     */
    public static final String DOMAIN = "master";
    public static final String ADMIN = "admin";
    public static final String PASSWORD = "Admin1234";
    /**
     * Null until the first start; afterwards it holds the stub's base URL, which tests use for
     * failover and for direct port access.
     */
    public static String url;

    private StandIn() {
    }

    /**
     * Synchronized, so concurrent callers cannot both see a null url and start two stubs.
     */
    public static synchronized void start() throws Exception {
        if (url == null) {
            int port;
            // Binding port 0 lets the system pick a free port. The socket is closed again, so the
            // stub can publish on that port.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            new AuthenticationServerStub(DOMAIN, ADMIN, PASSWORD).publish(port);
            url = "http://localhost:" + port + "/";
        }
        // These settings are reapplied even when the server is already running. An empty backup
        // URL leaves no second server to try.
        setting("m_primarySoapURL", url);
        setting("m_backupSoapURL", "");
        setting("m_passwordFormat", ConfigurationBean.Password_Format.CLEARTEXT_SEPARATE);
    }

    /** Changes one setting of the library's shared configuration, as another controller.properties would. */
    public static void setting(String field, Object value) throws Exception {
        // The field is found by its private name, so a misspelled name throws
        // NoSuchFieldException. The change affects every bean that reads the singleton until the
        // field is set again.
        Field f = ConfigurationBean.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(ConfigurationBean.getInstance(), value);
    }

    /** An administration session of the stand-in's administrator. */
    public static AdministrationBean logon() throws Exception {
        start();
        AdministrationBean bean = new AdministrationBean();
        // The logon result is not checked. A refused logon still returns the bean, but with no
        // live session.
        bean.logon(DOMAIN, ADMIN, null, null, PASSWORD, RequestHostCode.No);
        return bean;
    }

    /** Imports Digipass applications, "serial,application,type,Digipass type" each, into the domain. */
    public static void importDPX(AdministrationBean admin, String domain, String... lines) {
        // The lines are joined into one file and uploaded, and the import then refers to the
        // upload by the cache ID the server returned.
        DPXFileHandler files = admin.getDPXFileHandler();
        String cacheID = files.uploadDPX("test.dpx", "key", String.join("\n", lines).getBytes(StandardCharsets.UTF_8))
                .getResults().getCacheID();
        files.importDPX(domain, cacheID, null, true, false);
    }

    /** Creates a user with this static password. */
    public static void createUser(AdministrationBean admin, String domain, String userID, String password) {
        User user = new User();
        user.setUserID(userID);
        user.setDomain(domain);
        user.setPassword(password);
        // The create result is ignored, so a refused create, for example of a user that already
        // exists, goes unnoticed.
        admin.getUserHandler().create(user);
    }
}
