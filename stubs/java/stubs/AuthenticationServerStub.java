// STAND-IN: the authentication server stand-in of this project, not the real server (see README).
package stubs;

import static com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum.STAT_ACCESS_DENIED;
import static com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum.STAT_ADMIN_SESSION_STOPPED;
import static com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum.STAT_DUPLICATE;
import static com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum.STAT_INVALID_INPUT;
import static com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum.STAT_NOT_FOUND;
import static com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum.STAT_SUCCESS;

import com.cyvevex.identikeyserver.identikeytypes.authentication.AuthUserResults;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.StatusCodeEnum;
import com.cyvevex.identikeyserver.identikeytypes.credentialtypes.CredentialResults;
import com.cyvevex.identikeyserver.identikeytypes.digipassappltypes.DigipassApplDPInfoItem;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.util.JAXBSource;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.transform.Source;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Provider;
import javax.xml.ws.Service;
import javax.xml.ws.ServiceMode;
import javax.xml.ws.WebServiceException;
import javax.xml.ws.WebServiceProvider;

import org.w3._2001.xmlschema.UnsignedInt;

/**
 * STAND-IN for the authentication server, which can't be had here; it is not that server. One
 * SOAP endpoint answers all five scenarios of the library's contract (administration,
 * authentication, EMV-CAP, signature, provisioning) from records it holds in memory, one map per
 * kind. It starts with one administrator. One password rule serves every scenario: a user's stored
 * static password is also what a device would answer (OTP, response, signature, secure code).
 * DPX files are a plain text format of its own: one application a line, "serial,application
 * name,application type,Digipass type". No device algorithm and no database are rebuilt.
 * Start: mvn -q test-compile exec:java -Dexec.mainClass=stubs.AuthenticationServerStub
 */
@WebServiceProvider
@ServiceMode(Service.Mode.PAYLOAD)
public class AuthenticationServerStub implements Provider<Source> {
    private static final String ASSIGNED = "Assigned";
    private static final String UNASSIGNED = "Unassigned";

    private final JAXBContext context;
    private final String defaultDomain;
    private final SecureRandom random = new SecureRandom();
    private long counter;

    private final Map<String, Map<String, Object>> users = new TreeMap<>();
    private final Map<String, Map<String, Object>> digipasses = new TreeMap<>();
    private final Map<String, Map<String, Object>> applications = new TreeMap<>();
    private final Map<String, Map<String, Object>> reports = new TreeMap<>();
    private final Map<String, Map<String, Object>> reportFormats = new TreeMap<>();
    private final Map<String, Map<String, Object>> dpxFiles = new TreeMap<>();
    private final Map<String, String> sessions = new TreeMap<>();
    private final Map<String, String> challenges = new TreeMap<>();

    /** What a request gets back: its codes, why it was refused, and the record or records concerned. */
    private static final class Reply {
        StatusCodeEnum status = STAT_SUCCESS;
        String why;
        Map<String, Object> record;
        List<Map<String, Object>> records;
        Collection<?> fields;
        Map<String, String> info;
    }

    public AuthenticationServerStub(String adminDomain, String adminID, String adminPassword) {
        try {
            context = JAXBContext.newInstance(
                    com.cyvevex.identikeyserver.identikeytypes.basictypes.ObjectFactory.class,
                    com.cyvevex.identikeyserver.scenarios.administration.ObjectFactory.class,
                    com.cyvevex.identikeyserver.scenarios.authentication.ObjectFactory.class,
                    com.cyvevex.identikeyserver.scenarios.emvcapauthentication.ObjectFactory.class,
                    com.cyvevex.identikeyserver.scenarios.signature.ObjectFactory.class,
                    com.cyvevex.identikeyserver.scenarios.provisioning.ObjectFactory.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        defaultDomain = adminDomain;
        Map<String, Object> admin = new LinkedHashMap<>();
        admin.put("USERFLD_USERID", adminID);
        admin.put("USERFLD_DOMAIN", adminDomain);
        admin.put("USERFLD_PASSWORD", adminPassword);
        admin.put("USERFLD_LOGICAL_ADMIN_PRIVILEGES", "All");
        admin.put("USERFLD_DISABLED", false);
        admin.put("USERFLD_LOCKED", false);
        admin.put("USERFLD_HAS_DP", UNASSIGNED);
        users.put(key(adminDomain, adminID), admin);
    }

    /** Serves this stand-in at http://localhost:PORT/ until the returned endpoint is stopped. */
    public Endpoint publish(int port) {
        return Endpoint.publish("http://localhost:" + port + "/", this);
    }

    /** Arguments: [port [administrator ID [administrator password]]]; stubs/server.properties gives the rest. */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream("stubs/server.properties")) {
            settings.load(in);
        }
        int port = Integer.parseInt(args.length > 0 ? args[0] : settings.getProperty("port", "8888"));
        String admin = args.length > 1 ? args[1] : settings.getProperty("admin.userid", "admin");
        String password = args.length > 2 ? args[2] : settings.getProperty("admin.password");
        new AuthenticationServerStub(settings.getProperty("admin.domain", "master"), admin, password).publish(port);
        System.out.println("Authentication server stand-in at http://localhost:" + port + "/, administrator " + admin);
    }

    @Override
    public synchronized Source invoke(Source request) {
        try {
            Object wrapper = context.createUnmarshaller().unmarshal(request);
            Reply reply = handle(wrapper.getClass().getSimpleName(), wrapper);
            Object response = Class.forName(wrapper.getClass().getName() + "Response").getConstructor().newInstance();
            Method setResults = Arrays.stream(response.getClass().getMethods())
                    .filter(m -> m.getName().equals("setResults")).findFirst().get();
            setResults.invoke(response, results(setResults.getParameterTypes()[0], reply));
            return new JAXBSource(context, response);
        } catch (Exception e) {
            throw new WebServiceException(e);
        }
    }

    /** The generated results type, filled from the reply. */
    private Object results(Class<?> type, Reply reply) throws Exception {
        if (type == AuthUserResults.class) {
            AuthUserResults results = new AuthUserResults();
            results.setResults((CredentialResults) results(CredentialResults.class, reply));
            return results;
        }
        Object results = type.getConstructor().newInstance();
        Records.set(results, "setResultCodes", Records.codes(reply.status));
        Records.set(results, "setErrorStack", Records.errors(reply.status, reply.why));
        Class<?> attributeType = type.getMethod("getResultAttribute").getReturnType();
        Object attribute;
        if (attributeType.getSimpleName().endsWith("AttributeList")) {
            attribute = attributeType.getConstructor().newInstance();
            Class<?> setType = Class.forName(attributeType.getName().replace("AttributeList", "AttributeSet"));
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) Records.call(attribute, "getAttributeList");
            for (Map<String, Object> record : reply.records != null ? reply.records : List.<Map<String, Object>>of()) {
                list.add(Records.write(setType, record, reply.fields));
            }
        } else {
            attribute = Records.write(attributeType, reply.record, null);
        }
        if (reply.status != STAT_NOT_FOUND && reply.status != STAT_ADMIN_SESSION_STOPPED) { // else no record concerned
            Records.set(results, "setResultAttribute", attribute);
        }
        if (reply.info != null) {
            @SuppressWarnings("unchecked")
            List<DigipassApplDPInfoItem> items = (List<DigipassApplDPInfoItem>) Records.call(results, "getResultDPInfoList");
            for (Map.Entry<String, String> field : reply.info.entrySet()) {
                DigipassApplDPInfoItem item = new DigipassApplDPInfoItem();
                item.setName(field.getKey());
                item.setValue(field.getValue());
                items.add(item);
            }
        }
        return results;
    }

    private Reply handle(String operation, Object wrapper) {
        Map<String, Object> request = Records.read(Records.call(wrapper, "getAttributeSet"));
        switch (operation) {
            case "Logon":
                return logon(request);
            case "GetChallenge":
                return getChallenge();
            case "AuthUser":
            case "UpdatePassword":
            case "ChangeEncStatPwd":
                return authentication(operation, request);
            case "AuthUserEmvCap":
                return emvCap(request);
            case "AuthSignature":
                return signature(request);
            case "ProvisioningExecute":
                return provisioning(((Enum<?>) Records.call(wrapper, "getCmdID")).name(), request);
            default:
                break;
        }
        // Every other operation belongs to an administration session.
        String sessionID = operation.equals("Logoff") ? (String) request.get("CREDFLD_SESSION_ID")
                : (String) Records.call(wrapper, "getSessionID");
        if (sessionID == null || !sessions.containsKey(sessionID)) {
            return fail(STAT_ADMIN_SESSION_STOPPED, "The administration session is unknown or has ended", request);
        }
        if (operation.equals("Logoff")) {
            sessions.remove(sessionID);
            return ok(request);
        }
        if (operation.equals("Dpxfileuploadmtom")) {
            return dpxUpload(request, (byte[]) Records.call(wrapper, "getDpxFile"));
        }
        if (operation.endsWith("Query")) {
            Collection<?> fields = (Collection<?>) Records.call(Records.call(wrapper, "getFieldSet"), "getAttributeID");
            switch (operation) {
                case "UserQuery":
                    return query(users.values(), request, fields, "USERFLD_USERID", "USERFLD_TO_USERID");
                case "DigipassQuery":
                    return query(digipasses.values(), request, fields, "DIGIPASSFLD_SERNO", "DIGIPASSFLD_TO_SERNO");
                case "DigipassapplQuery":
                    return query(applications.values(), request, fields, null, null);
                default:
                    return query(reports.values(), request, fields, null, null);
            }
        }
        String command = ((Enum<?>) Records.call(wrapper, "getCmdID")).name();
        switch (operation) {
            case "UserExecute":
                return user(command, request);
            case "DigipassExecute":
                return digipass(command, request);
            case "DigipassapplExecute":
                return application(command, request);
            case "DpxfileExecute":
                return dpxFile(command, request);
            case "ReportExecute":
                return report(command, request);
            default:
                return reportFormat(command, request);
        }
    }

    // ----- Administration -----

    private Reply logon(Map<String, Object> credentials) {
        if (credentials.get("CREDFLD_COMPONENT_TYPE") == null) {
            return fail(STAT_INVALID_INPUT, "A component type is required", identity(credentials, "CREDFLD_"));
        }
        Reply refused = authenticate(credentials, "CREDFLD_DOMAIN", "CREDFLD_USERID");
        Map<String, Object> user = user(credentials.get("CREDFLD_DOMAIN"), credentials.get("CREDFLD_USERID"));
        if (refused == null && user.get("USERFLD_LOGICAL_ADMIN_PRIVILEGES") == null) {
            refused = fail(STAT_ACCESS_DENIED, "User has no administrative privileges", identity(credentials, "CREDFLD_"));
        }
        if (refused != null) {
            return refused;
        }
        String sessionID = UUID.randomUUID().toString();
        sessions.put(sessionID, key(user.get("USERFLD_DOMAIN"), user.get("USERFLD_USERID")));
        Map<String, Object> reply = identity(credentials, "CREDFLD_");
        reply.put("CREDFLD_SESSION_ID", sessionID);
        reply.put("CREDFLD_LOGICAL_ADMIN_PRIVILEGES", user.get("USERFLD_LOGICAL_ADMIN_PRIVILEGES"));
        reply.put("CREDFLD_STATUS_MESSAGE", "Logon succeeded");
        return ok(reply);
    }

    private Reply user(String command, Map<String, Object> request) {
        String domain = domain(request.get("USERFLD_DOMAIN"));
        String userID = (String) request.get("USERFLD_USERID");
        Map<String, Object> user = users.get(key(domain, userID));
        if (command.equals("USERCMD_CREATE")) {
            if (userID == null || userID.isEmpty()) {
                return fail(STAT_INVALID_INPUT, "A user ID is required", request);
            }
            if (user != null) {
                return fail(STAT_DUPLICATE, "User " + userID + " already exists in domain " + domain, request);
            }
            user = new LinkedHashMap<>(request);
            user.put("USERFLD_DOMAIN", domain);
            user.putIfAbsent("USERFLD_STATUS", 0);
            user.putIfAbsent("USERFLD_DISABLED", false);
            user.putIfAbsent("USERFLD_LOCKED", false);
            user.put("USERFLD_HAS_DP", UNASSIGNED);
            user.put("USERFLD_CREATE_TIME", now());
            user.put("USERFLD_MODIFY_TIME", now());
            users.put(key(domain, userID), user);
            return ok(user);
        }
        if (user == null) {
            return fail(STAT_NOT_FOUND, "User " + userID + " not found in domain " + domain, request);
        }
        switch (command) {
            case "USERCMD_UPDATE":
                user.putAll(request);
                user.put("USERFLD_DOMAIN", domain);
                break;
            case "USERCMD_DELETE":
                for (Map<String, Object> digipass : new ArrayList<>(digipasses.values())) {
                    if (owner(digipass) == user) {
                        unassign(digipass);
                    }
                }
                users.remove(key(domain, userID));
                return ok(user);
            case "USERCMD_DISABLE":
            case "USERCMD_ENABLE":
                user.put("USERFLD_DISABLED", command.equals("USERCMD_DISABLE"));
                break;
            case "USERCMD_UNLOCK":
                user.put("USERFLD_LOCKED", false);
                break;
            case "USERCMD_SET_PASSWORD":
                if (!Objects.equals(request.get("USERFLD_NEW_PASSWORD"), request.get("USERFLD_CONFIRM_NEW_PASSWORD"))) {
                    return fail(STAT_INVALID_INPUT, "The new password and its confirmation differ", user);
                }
                user.put("USERFLD_PASSWORD", request.get("USERFLD_NEW_PASSWORD"));
                break;
            case "USERCMD_RESET_PASSWORD":
                user.remove("USERFLD_PASSWORD");
                break;
            case "USERCMD_SET_EXPIRATION":
                user.put("USERFLD_EXPIRATION_TIME", request.get("USERFLD_EXPIRATION_TIME"));
                break;
            case "USERCMD_SET_PERMISSION":
                user.put("USERFLD_LOGICAL_ADMIN_PRIVILEGES", request.get("USERFLD_LOGICAL_ADMIN_PRIVILEGES"));
                break;
            case "USERCMD_LINK_USER": {
                String masterDomain = domain(request.get("USERFLD_USE_DP_FROM_USER_DOMAIN"));
                Object masterID = request.get("USERFLD_USE_DP_FROM_USER_ID");
                if (user(masterDomain, masterID) == null) {
                    return fail(STAT_NOT_FOUND, "User " + masterID + " to link to not found in domain " + masterDomain, user);
                }
                user.put("USERFLD_USE_DP_FROM_USER_ID", masterID);
                user.put("USERFLD_USE_DP_FROM_USER_DOMAIN", masterDomain);
                break;
            }
            case "USERCMD_UNLINK_USER":
                user.remove("USERFLD_USE_DP_FROM_USER_ID");
                user.remove("USERFLD_USE_DP_FROM_USER_DOMAIN");
                break;
            case "USERCMD_MOVE":
                user.put("USERFLD_ORGANIZATIONAL_UNIT", request.get("USERFLD_NEW_ORGANIZATIONAL_UNIT"));
                break;
            case "USERCMD_RESET_LAST_AUTH_TIME":
                user.remove("lastAuthTime");
                break;
            default: // USERCMD_VIEW, USERCMD_GET_PERMISSION
                return ok(user);
        }
        user.put("USERFLD_MODIFY_TIME", now());
        return ok(user);
    }

    private Reply digipass(String command, Map<String, Object> request) {
        Object serial = request.get("DIGIPASSFLD_SERNO");
        Map<String, Object> digipass = digipasses.get(String.valueOf(serial));
        if (digipass == null) {
            return fail(STAT_NOT_FOUND, "Digipass " + serial + " not found", request);
        }
        switch (command) {
            case "DIGIPASSCMD_ASSIGN": {
                Object userID = request.get("DIGIPASSFLD_ASSIGNED_USERID");
                Map<String, Object> user = user(request.get("DIGIPASSFLD_DOMAIN"), userID);
                if (user == null) {
                    return fail(STAT_NOT_FOUND, "User " + userID + " not found", digipass);
                }
                if (ASSIGNED.equals(digipass.get("DIGIPASSFLD_ASSIGN_STATUS"))) {
                    return fail(STAT_INVALID_INPUT, "Digipass " + serial + " is already assigned", digipass);
                }
                assign(digipass, user, (UnsignedInt) request.get("DIGIPASSFLD_GRACE_PERIOD_DAYS"));
                break;
            }
            case "DIGIPASSCMD_UNASSIGN":
                if (!ASSIGNED.equals(digipass.get("DIGIPASSFLD_ASSIGN_STATUS"))) {
                    return fail(STAT_INVALID_INPUT, "Digipass " + serial + " is not assigned", digipass);
                }
                unassign(digipass);
                break;
            case "DIGIPASSCMD_MOVE":
                if (!domain(request.get("DIGIPASSFLD_DOMAIN")).equals(digipass.get("DIGIPASSFLD_DOMAIN"))) {
                    return fail(STAT_NOT_FOUND, "Digipass " + serial + " is not in domain " + request.get("DIGIPASSFLD_DOMAIN"), digipass);
                }
                if (request.get("DIGIPASSFLD_NEW_DOMAIN") != null) {
                    setDomain(digipass, request.get("DIGIPASSFLD_NEW_DOMAIN"));
                }
                digipass.put("DIGIPASSFLD_ORGANIZATIONAL_UNIT", request.get("DIGIPASSFLD_NEW_ORGANIZATIONAL_UNIT"));
                break;
            case "DIGIPASSCMD_UPDATE":
                digipass.putAll(request);
                break;
            case "DIGIPASSCMD_RESET_ACTIVATION":
                digipass.put("DIGIPASSFLD_ACTIV_COUNT", new UnsignedInt(0));
                digipass.remove("DIGIPASSFLD_LAST_ACTIV_TIME");
                break;
            case "DIGIPASSCMD_DELETE":
                if (ASSIGNED.equals(digipass.get("DIGIPASSFLD_ASSIGN_STATUS"))) {
                    unassign(digipass);
                }
                digipasses.remove(serial);
                applications.values().removeIf(application -> serial.equals(application.get("DIGIPASSAPPLFLD_SERNO")));
                return ok(digipass);
            default: // DIGIPASSCMD_VIEW
                return ok(digipass);
        }
        digipass.put("DIGIPASSFLD_MODIFY_TIME", now());
        return ok(digipass);
    }

    private Reply application(String command, Map<String, Object> request) {
        Object serial = request.get("DIGIPASSAPPLFLD_SERNO");
        Object name = request.get("DIGIPASSAPPLFLD_APPL_NAME");
        Map<String, Object> application = applications.get(serial + "/" + name);
        if (command.equals("DIGIPASSAPPLCMD_CREATE_EMVCAP")) {
            Map<String, Object> digipass = digipasses.get(String.valueOf(serial));
            if (digipass == null || name == null) {
                return fail(STAT_NOT_FOUND, "Digipass " + serial + " not found", request);
            }
            if (application != null) {
                return fail(STAT_DUPLICATE, "Application " + name + " of Digipass " + serial + " already exists", request);
            }
            request.putIfAbsent("DIGIPASSAPPLFLD_APPL_TYPE", "EMV-CAP");
            return ok(addApplication(digipass, request, true));
        }
        if (application == null) {
            return fail(STAT_NOT_FOUND, "Application " + name + " of Digipass " + serial + " not found", request);
        }
        Map<String, Object> reply = new LinkedHashMap<>(application);
        switch (command) {
            case "DIGIPASSAPPLCMD_UPDATE":
                application.putAll(request);
                break;
            case "DIGIPASSAPPLCMD_DELETE":
                applications.remove(serial + "/" + name);
                listApplications(serial);
                return ok(application);
            case "DIGIPASSAPPLCMD_ENABLE_PIN":
            case "DIGIPASSAPPLCMD_DISABLE_PIN":
                application.put("pinEnabled", command.equals("DIGIPASSAPPLCMD_ENABLE_PIN"));
                application.put("pinChangeOn", false);
                break;
            case "DIGIPASSAPPLCMD_FORCE_PIN_CHANGE":
                if (!Boolean.TRUE.equals(application.get("pinEnabled"))) {
                    return fail(STAT_INVALID_INPUT, "PIN is not enabled on application " + name, application);
                }
                application.put("pinChangeOn", true);
                break;
            case "DIGIPASSAPPLCMD_GETINFO": {
                Reply info = ok(application);
                info.info = information(application);
                return info;
            }
            case "DIGIPASSAPPLCMD_RESET_APPL":
                application.put("DIGIPASSAPPLFLD_EVENT_COUNTER", "0");
                application.put("errorCount", 0);
                break;
            case "DIGIPASSAPPLCMD_RESET_ERROR_COUNT":
                application.put("errorCount", 0);
                break;
            case "DIGIPASSAPPLCMD_RESET_PIN":
                application.remove("pin");
                application.put("pinChangeOn", true);
                break;
            case "DIGIPASSAPPLCMD_SET_EVENT_COUNTER": {
                Object value = request.get("DIGIPASSAPPLFLD_EVENT_COUNTER");
                if (value == null || !value.toString().matches("\\d+")) {
                    return fail(STAT_INVALID_INPUT, "The event counter must be a number", application);
                }
                application.put("DIGIPASSAPPLFLD_EVENT_COUNTER", value);
                break;
            }
            case "DIGIPASSAPPLCMD_SET_PIN":
                if (request.get("DIGIPASSAPPLFLD_NEW_PIN") == null
                        || !request.get("DIGIPASSAPPLFLD_NEW_PIN").equals(request.get("DIGIPASSAPPLFLD_NEW_PIN_CONF"))) {
                    return fail(STAT_INVALID_INPUT, "The new PIN and its confirmation differ", application);
                }
                application.put("pin", request.get("DIGIPASSAPPLFLD_NEW_PIN"));
                application.put("pinChangeOn", false);
                break;
            case "DIGIPASSAPPLCMD_TEST_OTP":
                return deviceTest(application, request.get("DIGIPASSAPPLFLD_RESPONSE"), "OTP");
            case "DIGIPASSAPPLCMD_TEST_SIGNATURE":
                return deviceTest(application, request.get("DIGIPASSAPPLFLD_SIGNATURE"), "Signature");
            case "DIGIPASSAPPLCMD_UNLOCK": {
                Object challenge = request.get("DIGIPASSAPPLFLD_UNLOCK_CHAL");
                if (challenge == null || challenge.toString().isEmpty()) {
                    return fail(STAT_INVALID_INPUT, "An unlock challenge is required", application);
                }
                reply.put("DIGIPASSAPPLFLD_UNLOCK_CODE", code(serial + "/" + name + "/" + challenge, 8));
                return ok(reply);
            }
            case "DIGIPASSAPPLCMD_GEN_VOTP": {
                String method = String.valueOf(request.get("DIGIPASSAPPLFLD_DELIVERY_METHOD"));
                String field = method.equalsIgnoreCase("SMS") ? "DIGIPASSAPPLFLD_MOBILE"
                        : method.equalsIgnoreCase("Email") ? "DIGIPASSAPPLFLD_EMAIL" : null;
                Object address = field == null ? null : request.get(field);
                if (address == null || address.toString().isEmpty()) {
                    return fail(STAT_INVALID_INPUT, "Delivery method " + method + " needs its address", application);
                }
                reply.put(field, address);
                reply.put("DIGIPASSAPPLFLD_RESULT_MESSAGE", "Virtual OTP sent by " + method + " to " + address);
                return ok(reply);
            }
            default: // DIGIPASSAPPLCMD_VIEW
                return ok(application);
        }
        application.put("DIGIPASSAPPLFLD_MODIFY_TIME", now());
        listApplications(serial);
        return ok(application);
    }

    /** Passes when the answer equals the password of the Digipass's user; a failure raises the error count. */
    private Reply deviceTest(Map<String, Object> application, Object answer, String what) {
        Map<String, Object> user = owner(digipasses.get(application.get("DIGIPASSAPPLFLD_SERNO")));
        Map<String, Object> reply = new LinkedHashMap<>(application);
        if (user != null && answer != null && answer.equals(user.get("USERFLD_PASSWORD"))) {
            reply.put("DIGIPASSAPPLFLD_RESULT_CODE", "0");
            reply.put("DIGIPASSAPPLFLD_RESULT_MESSAGE", what + " is valid");
            return ok(reply);
        }
        application.put("errorCount", (Integer) application.getOrDefault("errorCount", 0) + 1);
        reply.put("DIGIPASSAPPLFLD_RESULT_CODE", "1");
        reply.put("DIGIPASSAPPLFLD_RESULT_MESSAGE", what + " is not valid");
        return fail(STAT_ACCESS_DENIED, what + " is not valid", reply);
    }

    /** The DP info names that DigipassApplicationInfo reads, from the application's state. */
    private Map<String, String> information(Map<String, Object> application) {
        boolean eventBased = application.get("DIGIPASSAPPLFLD_EVENT_COUNTER") != null;
        Object backup = digipasses.get(application.get("DIGIPASSAPPLFLD_SERNO")).get("DIGIPASSFLD_BACKUP_VDP_ENABLED");
        Map<String, String> info = new LinkedHashMap<>();
        info.put("Event Based Algorithm", yes(eventBased));
        info.put("Time Based Algorithm", yes(!eventBased));
        info.put("PIN Supported", "YES");
        info.put("PIN Enabled", yes(Boolean.TRUE.equals(application.get("pinEnabled"))));
        info.put("PIN Change On", yes(Boolean.TRUE.equals(application.get("pinChangeOn"))));
        info.put("Virtual Token Enabled", yes(backup != null && backup.toString().startsWith("Yes")));
        info.put("Unlock Supported", "YES");
        info.put("Maximum Input Fields", "8");
        info.put("PIN Minimum Length", "4");
        info.put("Error Count", String.valueOf(application.getOrDefault("errorCount", 0)));
        return info;
    }

    private Reply dpxUpload(Map<String, Object> request, byte[] content) {
        List<String[]> lines = new ArrayList<>();
        String[] text = new String(content == null ? new byte[0] : content, StandardCharsets.UTF_8).split("\\r?\\n");
        for (int i = 0; i < text.length; i++) {
            if (text[i].isBlank() || text[i].startsWith("#")) {
                continue;
            }
            String[] parts = text[i].split(",");
            if (parts.length != 4 || Arrays.stream(parts).anyMatch(String::isBlank)) {
                return fail(STAT_INVALID_INPUT, "DPX file line " + (i + 1) + " is not 'serial,application,type,Digipass type'", request);
            }
            lines.add(Arrays.stream(parts).map(String::trim).toArray(String[]::new));
        }
        if (lines.isEmpty()) {
            return fail(STAT_INVALID_INPUT, "The DPX file holds no application", request);
        }
        Map<String, Object> file = new LinkedHashMap<>(request);
        file.put("DPXFILEFLD_CACHE_ID", "DPX" + (++counter));
        file.put("lines", lines);
        file.put("DPXFILEFLD_DP_TOTAL", new UnsignedInt(lines.stream().map(line -> line[0]).distinct().count()));
        file.put("DPXFILEFLD_APPLS_READ", new UnsignedInt(lines.size()));
        file.put("DPXFILEFLD_APPLS_IMPORTED", new UnsignedInt(0));
        file.put("DPXFILEFLD_APPLS_FAILED", new UnsignedInt(0));
        dpxFiles.put((String) file.get("DPXFILEFLD_CACHE_ID"), file);
        return ok(file);
    }

    private Reply dpxFile(String command, Map<String, Object> request) {
        Object cacheID = request.get("DPXFILEFLD_CACHE_ID");
        Map<String, Object> file = dpxFiles.get(String.valueOf(cacheID));
        if (file == null) {
            return fail(STAT_NOT_FOUND, "No DPX file under cache ID " + cacheID, request);
        }
        if (command.equals("DPXFILECMD_STOP_IMPORT")) {
            dpxFiles.remove(cacheID);
        } else if (command.equals("DPXFILECMD_IMPORT_FILE")) {
            Object list = request.get("DPXFILEFLD_APPL_LIST");
            List<String> names = list == null || list.toString().isBlank() ? null : Arrays.asList(list.toString().split("\\s*,\\s*"));
            int imported = 0;
            int failed = 0;
            @SuppressWarnings("unchecked")
            List<String[]> lines = (List<String[]>) file.get("lines");
            for (String[] line : lines) {
                if (names != null && !names.contains(line[1])) {
                    continue;
                }
                if (applications.containsKey(line[0] + "/" + line[1])) {
                    failed++;
                    continue;
                }
                Map<String, Object> digipass = digipasses.get(line[0]);
                if (digipass == null) {
                    digipass = new LinkedHashMap<>();
                    digipass.put("DIGIPASSFLD_SERNO", line[0]);
                    digipass.put("DIGIPASSFLD_DPTYPE", line[3]);
                    digipass.put("DIGIPASSFLD_DOMAIN", domain(request.get("DPXFILEFLD_DOMAIN")));
                    digipass.put("DIGIPASSFLD_ORGANIZATIONAL_UNIT", request.get("DPXFILEFLD_ORGANIZATIONAL_UNIT"));
                    digipass.put("DIGIPASSFLD_DIRECT_ASSIGN_ONLY", request.getOrDefault("DPXFILEFLD_DIRECT_ASSIGN_ONLY", false));
                    digipass.put("DIGIPASSFLD_ASSIGN_STATUS", UNASSIGNED);
                    digipass.put("DIGIPASSFLD_ACTIV_COUNT", new UnsignedInt(0));
                    digipass.put("DIGIPASSFLD_CREATE_TIME", now());
                    digipass.put("DIGIPASSFLD_MODIFY_TIME", now());
                    digipasses.put(line[0], digipass);
                }
                Map<String, Object> application = new LinkedHashMap<>();
                application.put("DIGIPASSAPPLFLD_SERNO", line[0]);
                application.put("DIGIPASSAPPLFLD_APPL_NAME", line[1]);
                application.put("DIGIPASSAPPLFLD_APPL_TYPE", line[2]);
                addApplication(digipass, application, !Boolean.FALSE.equals(request.get("DPXFILEFLD_ACTIVE")));
                imported++;
            }
            file.put("DPXFILEFLD_APPLS_IMPORTED", new UnsignedInt(imported));
            file.put("DPXFILEFLD_APPLS_FAILED", new UnsignedInt(failed));
            file.put("DPXFILEFLD_DOMAIN", domain(request.get("DPXFILEFLD_DOMAIN")));
        }
        return ok(file); // DPXFILECMD_QUERY_STATUS answers the counts as they stand
    }

    private Reply report(String command, Map<String, Object> request) {
        return keyed(reports, command.replace("REPORTCMD_", ""), request, "REPORTFLD_",
                "REPORTFLD_REPORT_ID");
    }

    private Reply reportFormat(String command, Map<String, Object> request) {
        return keyed(reportFormats, command.replace("REPORTFORMATCMD_", ""), request, "REPORTFORMATFLD_",
                "REPORTFORMATFLD_REPORT_ID", "REPORTFORMATFLD_FORMAT_NAME");
    }

    /** Create, view, update and delete of records keyed by domain and the given ID fields. */
    private Reply keyed(Map<String, Map<String, Object>> store, String command, Map<String, Object> request,
                        String prefix, String... ids) {
        request.put(prefix + "DOMAIN", domain(request.get(prefix + "DOMAIN")));
        StringBuilder key = new StringBuilder((String) request.get(prefix + "DOMAIN"));
        for (String id : ids) {
            if (request.get(id) == null) {
                return fail(STAT_INVALID_INPUT, id + " is required", request);
            }
            key.append('/').append(request.get(id));
        }
        Map<String, Object> record = store.get(key.toString());
        if (command.equals("CREATE")) {
            if (record != null) {
                return fail(STAT_DUPLICATE, key + " already exists", request);
            }
            record = new LinkedHashMap<>(request);
            record.put(prefix + "CREATE_TIME", now());
            record.put(prefix + "MODIFY_TIME", now());
            store.put(key.toString(), record);
            return ok(record);
        }
        if (record == null) {
            return fail(STAT_NOT_FOUND, key + " not found", request);
        }
        if (command.equals("UPDATE")) {
            record.putAll(request);
            record.put(prefix + "MODIFY_TIME", now());
        } else if (command.equals("DELETE")) {
            store.remove(key.toString());
        }
        return ok(record);
    }

    /** The records that match every criterion sent, each holding only the fields asked for. */
    private Reply query(Collection<Map<String, Object>> store, Map<String, Object> criteria, Collection<?> fields,
                        String from, String to) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : store) {
            if (criteria.entrySet().stream().allMatch(criterion -> matches(record, criteria, criterion.getKey(), from, to))) {
                found.add(record);
            }
        }
        Reply reply = ok(criteria);
        reply.records = found;
        reply.fields = fields;
        return reply;
    }

    private static boolean matches(Map<String, Object> record, Map<String, Object> criteria, String field, String from, String to) {
        Object wanted = criteria.get(field);
        if (field.equals(to) || (field.equals(from) && criteria.containsKey(to))) {
            Object value = record.get(from);
            int order = value == null ? -1 : value.toString().compareTo(wanted.toString());
            return field.equals(from) ? order >= 0 : value != null && order <= 0;
        }
        Object value = record.get(field);
        return wanted == null || wanted.equals(value)
                || (value instanceof String && Arrays.asList(((String) value).split(",")).contains(wanted));
    }

    // ----- Authentication, EMV-CAP, signature, provisioning -----

    private Reply getChallenge() {
        Map<String, Object> reply = new LinkedHashMap<>();
        String challengeKey = UUID.randomUUID().toString();
        String challenge = String.format("%08d", random.nextInt(100000000));
        challenges.put(challengeKey, challenge);
        reply.put("CREDFLD_CHALLENGE", challenge);
        reply.put("CREDFLD_CHALLENGE_KEY", challengeKey);
        return ok(reply);
    }

    private Reply authentication(String operation, Map<String, Object> credentials) {
        Map<String, Object> user = user(credentials.get("CREDFLD_DOMAIN"), credentials.get("CREDFLD_USERID"));
        Map<String, Object> reply = identity(credentials, "CREDFLD_");
        if (operation.equals("AuthUser")) {
            Reply refused = authenticate(credentials, "CREDFLD_DOMAIN", "CREDFLD_USERID");
            if (refused != null) {
                return refused;
            }
            user.put("lastAuthTime", now());
            reply.put("CREDFLD_SERIAL_NO", user.get("USERFLD_ASSIGNED_DIGIPASS"));
            reply.put("CREDFLD_STATUS_MESSAGE", "Authentication succeeded");
            return ok(reply);
        }
        if (user == null) {
            return fail(STAT_NOT_FOUND, "User " + credentials.get("CREDFLD_USERID") + " not found", reply);
        }
        if (operation.equals("UpdatePassword")) {
            if (!Objects.equals(credentials.get("CREDFLD_STATIC_PASSWORD"), user.get("USERFLD_PASSWORD"))) {
                return fail(STAT_ACCESS_DENIED, "The static password is wrong", reply);
            }
            if (credentials.get("CREDFLD_NEW_STATIC_PASSWORD") == null || !credentials.get("CREDFLD_NEW_STATIC_PASSWORD")
                    .equals(credentials.get("CREDFLD_CONFIRM_STATIC_PASSWORD"))) {
                return fail(STAT_INVALID_INPUT, "The new password and its confirmation differ", reply);
            }
            user.put("USERFLD_PASSWORD", credentials.get("CREDFLD_NEW_STATIC_PASSWORD"));
        } else { // ChangeEncStatPwd: the stand-in's encryption of the static password is none
            if (user.get("USERFLD_ASSIGNED_DIGIPASS") == null) {
                return fail(STAT_INVALID_INPUT, "User has no Digipass assigned", reply);
            }
            if (credentials.get("CREDFLD_CESPR") == null) {
                return fail(STAT_INVALID_INPUT, "An encrypted static password is required", reply);
            }
            user.put("USERFLD_PASSWORD", credentials.get("CREDFLD_CESPR"));
        }
        reply.put("CREDFLD_STATUS_MESSAGE", "Password changed");
        return ok(reply);
    }

    private Reply emvCap(Map<String, Object> request) {
        Object mode = request.get("EMVCAPFLD_MODE");
        List<String> needed = "Mode1".equals(mode) ? List.of("CHALLENGE", "TRANSACTION_AMOUNT", "TRANSACTION_CURRENCY")
                : "Mode2".equals(mode) ? List.of("TDS_FIELD_1") : "Mode3".equals(mode) ? List.of("CHALLENGE") : null;
        Map<String, Object> reply = identity(request, "EMVCAPFLD_");
        reply.put("EMVCAPFLD_MODE", mode);
        if (needed == null) {
            return status(reply, "EMVCAPFLD_", STAT_INVALID_INPUT, "Unknown EMV-CAP mode " + mode);
        }
        for (String field : needed) {
            if (request.get("EMVCAPFLD_" + field) == null) {
                return status(reply, "EMVCAPFLD_", STAT_INVALID_INPUT, mode + " needs " + field);
            }
        }
        Reply refused = device(request, "EMVCAPFLD_", request.get("EMVCAPFLD_SECURECODE"), "Secure code", reply);
        return refused != null ? refused : status(reply, "EMVCAPFLD_", STAT_SUCCESS, mode + " authentication succeeded");
    }

    private Reply signature(Map<String, Object> request) {
        Map<String, Object> reply = identity(request, "SIGNFLD_");
        Reply refused = device(request, "SIGNFLD_", request.get("SIGNFLD_SIGNATURE"), "Signature", reply);
        if (refused != null) {
            return refused;
        }
        Map<String, Object> user = user(request.get("SIGNFLD_DOMAIN"), request.get("SIGNFLD_USERID"));
        long signatures = (Long) user.getOrDefault("signatures", 0L) + 1;
        user.put("signatures", signatures);
        reply.put("SIGNFLD_VERIFIED_DATETIME", request.getOrDefault("SIGNFLD_DEFERRED_DATETIME", now()));
        reply.put("SIGNFLD_VERIFIED_EVENT_VALUE", request.getOrDefault("SIGNFLD_DEFERRED_EVENT_VALUE", new UnsignedInt(signatures)));
        Object confirm = request.get("SIGNFLD_REQUEST_CONFIRM_CODE");
        if (confirm != null && ((UnsignedInt) confirm).getValue() != 0) {
            StringBuilder data = new StringBuilder();
            for (int i = 1; i <= 8; i++) {
                data.append(request.getOrDefault("SIGNFLD_DATA_FIELD_" + i, "")).append('/');
            }
            reply.put("SIGNFLD_CONFIRM_CODE", code(data.toString(), 8));
        }
        return status(reply, "SIGNFLD_", STAT_SUCCESS, "Signature is valid");
    }

    private Reply provisioning(String command, Map<String, Object> request) {
        Map<String, Object> reply = identity(request, "PROVFLD_");
        Map<String, Object> user = user(request.get("PROVFLD_DOMAIN"), request.get("PROVFLD_USERID"));
        Object serial = request.get("PROVFLD_SERIAL_NO");
        Map<String, Object> digipass = digipasses.get(String.valueOf(serial));
        Object staticPassword = request.get("PROVFLD_STATIC_PASSWORD");
        if (user == null || Boolean.TRUE.equals(user.get("USERFLD_DISABLED"))) {
            return status(reply, "PROVFLD_", user == null ? STAT_NOT_FOUND : STAT_ACCESS_DENIED,
                    "User " + request.get("PROVFLD_USERID") + (user == null ? " not found" : " is disabled"));
        }
        switch (command) {
            case "PROVISIONCMD_REGISTER": {
                if (staticPassword != null && !staticPassword.equals(user.get("USERFLD_PASSWORD"))) {
                    return status(reply, "PROVFLD_", STAT_ACCESS_DENIED, "The static password is wrong");
                }
                String newSerial = String.format("SW%08d", ++counter);
                digipass = new LinkedHashMap<>();
                digipass.put("DIGIPASSFLD_SERNO", newSerial);
                digipass.put("DIGIPASSFLD_DPTYPE", request.get("PROVFLD_COMPONENT_TYPE"));
                digipass.put("DIGIPASSFLD_ACTIV_COUNT", new UnsignedInt(0));
                digipass.put("DIGIPASSFLD_CREATE_TIME", now());
                digipasses.put(newSerial, digipass);
                Map<String, Object> application = new LinkedHashMap<>();
                application.put("DIGIPASSAPPLFLD_SERNO", newSerial);
                application.put("DIGIPASSAPPLFLD_APPL_NAME", "APPL1");
                application.put("DIGIPASSAPPLFLD_APPL_TYPE", "RO");
                addApplication(digipass, application, true);
                assign(digipass, user, null);
                reply.put("PROVFLD_SERIAL_NO", newSerial);
                reply.put("PROVFLD_ACTIVATION_CODE", code(newSerial + "/" + request.getOrDefault("PROVFLD_ALEA", ""), 20));
                return status(reply, "PROVFLD_", STAT_SUCCESS, "Digipass " + newSerial + " registered");
            }
            case "PROVISIONCMD_ASSIGN":
                if (digipass == null || ASSIGNED.equals(digipass.get("DIGIPASSFLD_ASSIGN_STATUS"))) {
                    return status(reply, "PROVFLD_", STAT_NOT_FOUND, "No unassigned Digipass " + serial);
                }
                if (staticPassword == null || !staticPassword.equals(user.get("USERFLD_PASSWORD"))) {
                    return status(reply, "PROVFLD_", STAT_ACCESS_DENIED, "The static password is wrong");
                }
                assign(digipass, user, null);
                return status(reply, "PROVFLD_", STAT_SUCCESS, "Digipass " + serial + " assigned");
            default: { // PROVISIONCMD_ACTIVATE
                if (digipass == null || owner(digipass) != user) {
                    return status(reply, "PROVFLD_", STAT_ACCESS_DENIED, "Digipass " + serial + " is not assigned to this user");
                }
                if (!Objects.equals(request.get("PROVFLD_DP_RESPONSE"), user.get("USERFLD_PASSWORD"))) {
                    return status(reply, "PROVFLD_", STAT_ACCESS_DENIED, "The response is not valid");
                }
                Object newPassword = request.get("PROVFLD_NEW_STATIC_PASSWORD");
                if (!Objects.equals(newPassword, request.get("PROVFLD_CONFIRM_NEW_STATIC_PASSWORD"))) {
                    return status(reply, "PROVFLD_", STAT_INVALID_INPUT, "The new password and its confirmation differ");
                }
                if (newPassword != null) {
                    user.put("USERFLD_PASSWORD", newPassword);
                }
                long count = ((UnsignedInt) digipass.get("DIGIPASSFLD_ACTIV_COUNT")).getValue() + 1;
                digipass.put("DIGIPASSFLD_ACTIV_COUNT", new UnsignedInt(count));
                digipass.put("DIGIPASSFLD_LAST_ACTIV_TIME", now());
                return status(reply, "PROVFLD_", STAT_SUCCESS, "Digipass " + serial + " activated");
            }
        }
    }

    /**
     * Null when the user of the credentials may authenticate: known, enabled, unlocked, with a
     * challenge key (when sent) that was issued and not used yet, and the right password in the
     * field its password format puts it (0: password; else static password or DP response).
     */
    private Reply authenticate(Map<String, Object> credentials, String domainField, String userField) {
        Map<String, Object> reply = identity(credentials, "CREDFLD_");
        Map<String, Object> user = user(credentials.get(domainField), credentials.get(userField));
        Object challengeKey = credentials.get("CREDFLD_CHALLENGE_KEY");
        Object format = credentials.get("CREDFLD_PASSWORD_FORMAT");
        List<String> fields = format == null || ((UnsignedInt) format).getValue() == 0 ? List.of("CREDFLD_PASSWORD")
                : List.of("CREDFLD_STATIC_PASSWORD", "CREDFLD_DP_RESPONSE");
        String why = user == null ? "User " + credentials.get(userField) + " not found"
                : Boolean.TRUE.equals(user.get("USERFLD_DISABLED")) ? "User is disabled"
                : Boolean.TRUE.equals(user.get("USERFLD_LOCKED")) ? "User is locked"
                : challengeKey != null && challenges.remove(challengeKey) == null ? "Unknown or used challenge key"
                : fields.stream().noneMatch(f -> credentials.get(f) != null && credentials.get(f).equals(user.get("USERFLD_PASSWORD")))
                ? "Wrong password" : null;
        return why == null ? null : status(reply, "CREDFLD_", user == null ? STAT_NOT_FOUND : STAT_ACCESS_DENIED, why);
    }

    /** Null when the device answer of the request's user passes the password rule; the reply gets the user's serial. */
    private Reply device(Map<String, Object> request, String prefix, Object answer, String what, Map<String, Object> reply) {
        Map<String, Object> user = user(request.get(prefix + "DOMAIN"), request.get(prefix + "USERID"));
        String why = user == null ? "User " + request.get(prefix + "USERID") + " not found"
                : Boolean.TRUE.equals(user.get("USERFLD_DISABLED")) || Boolean.TRUE.equals(user.get("USERFLD_LOCKED"))
                ? "User is disabled or locked"
                : answer == null || !answer.equals(user.get("USERFLD_PASSWORD")) ? what + " is not valid" : null;
        if (user != null) {
            reply.put(prefix + "SERIAL_NO", user.get("USERFLD_ASSIGNED_DIGIPASS"));
        }
        return why == null ? null : status(reply, prefix, user == null ? STAT_NOT_FOUND : STAT_ACCESS_DENIED, why);
    }

    // ----- Helpers -----

    private Map<String, Object> addApplication(Map<String, Object> digipass, Map<String, Object> application, boolean active) {
        Object serial = digipass.get("DIGIPASSFLD_SERNO");
        application.putIfAbsent("DIGIPASSAPPLFLD_ACTIVE", active);
        application.put("DIGIPASSAPPLFLD_APPL_NO", applications.values().stream()
                .filter(other -> serial.equals(other.get("DIGIPASSAPPLFLD_SERNO"))).count() + 1);
        application.put("DIGIPASSAPPLFLD_DPTYPE", digipass.get("DIGIPASSFLD_DPTYPE"));
        application.put("DIGIPASSAPPLFLD_DOMAIN", digipass.get("DIGIPASSFLD_DOMAIN"));
        application.put("DIGIPASSAPPLFLD_CREATE_TIME", now());
        application.put("DIGIPASSAPPLFLD_MODIFY_TIME", now());
        applications.put(serial + "/" + application.get("DIGIPASSAPPLFLD_APPL_NAME"), application);
        listApplications(serial);
        return application;
    }

    /** Keeps a Digipass's active application names and types, comma-separated, up to date. */
    private void listApplications(Object serial) {
        Map<String, Object> digipass = digipasses.get(serial);
        List<String> names = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (Map<String, Object> application : applications.values()) {
            if (serial.equals(application.get("DIGIPASSAPPLFLD_SERNO")) && Boolean.TRUE.equals(application.get("DIGIPASSAPPLFLD_ACTIVE"))) {
                names.add((String) application.get("DIGIPASSAPPLFLD_APPL_NAME"));
                types.add((String) application.get("DIGIPASSAPPLFLD_APPL_TYPE"));
            }
        }
        digipass.put("DIGIPASSFLD_ACTIVE_APPL_NAMES", String.join(",", names));
        digipass.put("DIGIPASSFLD_ACTIVE_APPL_TYPES", String.join(",", types));
    }

    private void assign(Map<String, Object> digipass, Map<String, Object> user, UnsignedInt gracePeriod) {
        Object serial = digipass.get("DIGIPASSFLD_SERNO");
        digipass.put("DIGIPASSFLD_ASSIGN_STATUS", ASSIGNED);
        digipass.put("DIGIPASSFLD_ASSIGNED_USERID", user.get("USERFLD_USERID"));
        setDomain(digipass, user.get("USERFLD_DOMAIN"));
        digipass.put("DIGIPASSFLD_ASSIGNED_USER_ORG_UNIT", user.get("USERFLD_ORGANIZATIONAL_UNIT"));
        digipass.put("DIGIPASSFLD_ASSIGNED_DATE", now());
        digipass.put("DIGIPASSFLD_GRACE_PERIOD_DAYS", gracePeriod != null ? gracePeriod : new UnsignedInt(0));
        Object assigned = user.get("USERFLD_ASSIGNED_DIGIPASS");
        user.put("USERFLD_ASSIGNED_DIGIPASS", assigned == null ? serial : assigned + "," + serial);
        user.put("USERFLD_HAS_DP", ASSIGNED);
    }

    /** Moves a Digipass and its applications to the domain. */
    private void setDomain(Map<String, Object> digipass, Object domain) {
        digipass.put("DIGIPASSFLD_DOMAIN", domain);
        for (Map<String, Object> application : applications.values()) {
            if (digipass.get("DIGIPASSFLD_SERNO").equals(application.get("DIGIPASSAPPLFLD_SERNO"))) {
                application.put("DIGIPASSAPPLFLD_DOMAIN", domain);
            }
        }
    }

    private void unassign(Map<String, Object> digipass) {
        Map<String, Object> user = owner(digipass);
        if (user != null) {
            List<String> serials = new ArrayList<>(Arrays.asList(((String) user.get("USERFLD_ASSIGNED_DIGIPASS")).split(",")));
            serials.remove(digipass.get("DIGIPASSFLD_SERNO"));
            user.put("USERFLD_ASSIGNED_DIGIPASS", serials.isEmpty() ? null : String.join(",", serials));
            user.put("USERFLD_HAS_DP", serials.isEmpty() ? UNASSIGNED : ASSIGNED);
        }
        digipass.put("DIGIPASSFLD_ASSIGN_STATUS", UNASSIGNED);
        for (String field : List.of("ASSIGNED_USERID", "ASSIGNED_USER_ORG_UNIT", "ASSIGNED_DATE", "GRACE_PERIOD_DAYS")) {
            digipass.remove("DIGIPASSFLD_" + field);
        }
    }

    /** The user a Digipass is assigned to, or null. */
    private Map<String, Object> owner(Map<String, Object> digipass) {
        return digipass == null || !ASSIGNED.equals(digipass.get("DIGIPASSFLD_ASSIGN_STATUS")) ? null
                : user(digipass.get("DIGIPASSFLD_DOMAIN"), digipass.get("DIGIPASSFLD_ASSIGNED_USERID"));
    }

    private Map<String, Object> user(Object domain, Object userID) {
        return users.get(key(domain, userID));
    }

    /** A missing domain means the stand-in's default domain, the administrator's. */
    private String domain(Object domain) {
        return domain == null || domain.toString().isEmpty() ? defaultDomain : domain.toString();
    }

    private String key(Object domain, Object userID) {
        return domain(domain) + "\\" + userID;
    }

    /** The domain and user ID of a request, the start of each authentication reply. */
    private Map<String, Object> identity(Map<String, Object> request, String prefix) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put(prefix + "USERID", request.get(prefix + "USERID"));
        reply.put(prefix + "DOMAIN", domain(request.get(prefix + "DOMAIN")));
        return reply;
    }

    private static Reply status(Map<String, Object> reply, String prefix, StatusCodeEnum status, String message) {
        reply.put(prefix + "STATUS_MESSAGE", message);
        return status == STAT_SUCCESS ? ok(reply) : fail(status, message, reply);
    }

    private static Reply ok(Map<String, Object> record) {
        Reply reply = new Reply();
        reply.record = record;
        return reply;
    }

    private static Reply fail(StatusCodeEnum status, String why, Map<String, Object> record) {
        Reply reply = ok(record);
        reply.status = status;
        reply.why = why;
        return reply;
    }

    private static String yes(boolean value) {
        return value ? "YES" : "NO";
    }

    /** A decimal code of the given length computed from the text. */
    private static String code(String text, int digits) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder code = new StringBuilder();
            for (int i = 0; code.length() < digits; i++) {
                code.append((hash[i] & 0xff) % 10);
            }
            return code.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static XMLGregorianCalendar now() {
        try {
            return DatatypeFactory.newInstance().newXMLGregorianCalendar(new java.util.GregorianCalendar());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
