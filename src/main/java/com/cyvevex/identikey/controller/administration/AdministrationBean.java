/*
 * Manages one administration session on the server. Each logon overload builds credentials through
 * CredentialsHelper and runs the logon through execute. execute tries the primary endpoint and
 * then the backup; on a zero return and status code, the session ID and the port that produced it
 * are stored. Handlers are given that session, and logoff sends its ID and then expires it. logoff
 * reads m_session directly, so it needs a prior successful logon; without one it throws a
 * NullPointerException.
 */
package com.cyvevex.identikey.controller.administration;

import com.cyvevex.identikey.controller.ConfigurationBean;
import com.cyvevex.identikey.controller.CredentialsHelper;
import com.cyvevex.identikey.controller.IdentikeyError;
import com.cyvevex.identikey.controller.administration.handler.digipass.DigipassHandler;
import com.cyvevex.identikey.controller.administration.handler.digipassappl.DigipassApplicationHandler;
import com.cyvevex.identikey.controller.administration.handler.dpxfile.DPXFileHandler;
import com.cyvevex.identikey.controller.administration.handler.report.ReportHandler;
import com.cyvevex.identikey.controller.administration.handler.reportformat.ReportFormatHandler;
import com.cyvevex.identikey.controller.administration.handler.user.UserHandler;
import com.cyvevex.identikey.model.Credentials;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;
import com.cyvevex.identikeyserver.identikeytypes.basictypes.Error;
import com.cyvevex.identikeyserver.identikeytypes.credentialtypes.CredentialResults;
import com.cyvevex.identikeyserver.scenarios.administration.Administration;
import com.cyvevex.identikeyserver.scenarios.administration.AdministrationPortType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.BindingProvider;

public class AdministrationBean {
    /**
     * Replaced by a new port on every execute call, so after a logon it is the port that produced
     * the reply: the backup port if the primary attempt threw.
     */
    private AdministrationPortType m_administration;
    private AdministrationSession m_session;

    /**
     * Lets execute run any operation unchanged against whichever endpoint it has just configured.
     */
    private interface AdminCallback {
        AdministrationCommandResponse execute(AdministrationPortType administration, Credentials credentials)
                throws Exception;
    }

    /**
     * Logs off during garbage collection if a session ID is still held.
     */
    @Override
    protected void finalize() throws Throwable {
        if (isSessionAlive()) {
            logoff();
        }

        super.finalize();
    }

    /**
     * Each handler gets the session held at the time of the call: null before any successful
     * logon, and a later logon does not update handlers already created.
     */
    public DigipassHandler getDigipassHandler() {
        return new DigipassHandler(m_session);
    }

    public DigipassApplicationHandler getDigipassApplicationHandler() {
        return new DigipassApplicationHandler(m_session);
    }

    public DPXFileHandler getDPXFileHandler() {
        return new DPXFileHandler(m_session);
    }

    public ReportHandler getReportHandler() {
        return new ReportHandler(m_session);
    }

    public ReportFormatHandler getReportFormatHandler() {
        return new ReportFormatHandler(m_session);
    }

    public UserHandler getUserHandler() {
        return new UserHandler(m_session);
    }

    /**
     * Any exception on the primary attempt, including port creation, triggers one retry on the
     * backup URL. A reply that carries nonzero codes is not an exception and is returned without
     * failover. If both attempts throw, a response with codes -1/-1 and error -999 is returned
     * instead of an exception.
     */
    private AdministrationCommandResponse execute(AdminCallback callback, Credentials credentials) {
        AdministrationCommandResponse response;

        try {
            m_administration = new Administration().getAdministrationPortType();

            String primaryURL = ConfigurationBean.getInstance().getPrimarySoapURL();
            BindingProvider bindingProvider = (BindingProvider) m_administration;
            bindingProvider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, primaryURL);

            response = callback.execute(m_administration, credentials);
        } catch (Exception primaryServiceException) {
            try {  // Try backup service
                m_administration = new Administration().getAdministrationPortType();

                String backupURL = ConfigurationBean.getInstance().getBackupSoapURL();
                BindingProvider bindingProvider = (BindingProvider) m_administration;
                bindingProvider.getRequestContext().put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, backupURL);

                response = callback.execute(m_administration, credentials);
            } catch (Exception backupServiceException) {
                response = new AdministrationCommandResponse();
                response.setReturnCode(-1);
                response.setStatusCode(-1);
                response.addError(new IdentikeyError(-999, "Service is not available"));
            }
        }

        return response;
    }

    private AdministrationCommandResponse on(AdministrationPortType administration, Credentials credentials) {
        // This sets the component type on the shared credentials object, so a backup retry reuses
        // the value already set.
        credentials.setComponentType(ConfigurationBean.getInstance().getAdministrationComponent());
        CredentialResults identikeyResults = administration.logon(credentials);
        return getResponseFromResults(identikeyResults);
    }

    private AdministrationCommandResponse off(AdministrationPortType administration, Credentials credentials) {
        CredentialResults identikeyResults = administration.logoff(credentials);
        return getResponseFromResults(identikeyResults);
    }

    private void setSession(AdministrationCommandResponse response) {
        // A failed logon leaves any earlier session untouched; the synthetic fallback response has
        // codes -1, so it never creates a session.
        if (response.getReturnCode() == 0 && response.getStatusCode() == 0) {
            m_session = new AdministrationSession(m_administration, response.getResults().getSessionID());
        }
    }

    public boolean isSessionAlive() {
        return (m_session != null && m_session.isSessionActive());
    }

    /**
     * PIN and response logon without PIN change: the new and confirm PIN arguments are passed as
     * null.
     */
    public AdministrationCommandResponse logon(String domain, String userID, String currentPIN, String dpResponse,
                                               String password, RequestHostCode requestHostCode) {
        final Credentials credentials =
                CredentialsHelper.createCredentials(domain, userID, currentPIN, dpResponse, password, null, null, requestHostCode);

        AdminCallback callback = new AdminCallback() {
            @Override
            public AdministrationCommandResponse execute(AdministrationPortType administration, Credentials credentials)
                    throws Exception {
                return on(administration, credentials);
            }
        };

        AdministrationCommandResponse response = execute(callback, credentials);
        setSession(response);

        return response;
    }

    /**
     * Challenge-key variant: no challenge is passed, and the public key is null, so an empty key
     * is sent.
     */
    public AdministrationCommandResponse logon(String domain, String userID, String response, String challengeKey,
                                               RequestHostCode requestHostCode) {
        final Credentials credentials =
                CredentialsHelper.createCredentials(domain, userID, response, null, challengeKey, requestHostCode, null);

        AdminCallback callback = new AdminCallback() {
            @Override
            public AdministrationCommandResponse execute(AdministrationPortType administration, Credentials credentials)
                    throws Exception {
                return on(administration, credentials);
            }
        };

        AdministrationCommandResponse responseObject = execute(callback, credentials);
        setSession(responseObject);
        
        return responseObject;
    }

    /**
     * Challenge variant: the client public key is passed in the helper's server-public-key
     * position, and no host code is requested.
     */
    public AdministrationCommandResponse logon(String domain, String userID, String response, String challenge,
            String clientPublicKey) {
    	final Credentials credentials =
    		CredentialsHelper.createCredentials(domain, userID, response, challenge, null, RequestHostCode.No, clientPublicKey);

    	AdminCallback callback = new AdminCallback() {
    		@Override
    		public AdministrationCommandResponse execute(AdministrationPortType administration, Credentials credentials)
    		throws Exception {
    			return on(administration, credentials);
    		}
    	};

    	AdministrationCommandResponse responseObject = execute(callback, credentials);
    	setSession(responseObject);
    	return responseObject;
    }

    /**
     * The session is expired even when both endpoints fail, so a failed logoff still counts as
     * logged off on this side.
     */
    public AdministrationCommandResponse logoff() {
        final Credentials credentials = new Credentials();
        credentials.setSessionID(m_session.getSessionID());

        AdminCallback callback = new AdminCallback() {
            @Override
            public AdministrationCommandResponse execute(AdministrationPortType administration, Credentials credentials)
                    throws Exception {
                return off(administration, credentials);
            }
        };

        AdministrationCommandResponse response = execute(callback, credentials);
        m_session.expireSession();

        return response;
    }

    /**
     * Result attributes are wrapped in Credentials only when present. The error stack is replaced
     * only when the reply has one, so otherwise the response keeps its initial empty list.
     */
    private AdministrationCommandResponse getResponseFromResults(CredentialResults identikeyResults) {
        Credentials metaCreds = identikeyResults.getResultAttribute() == null ? null : new Credentials(identikeyResults.getResultAttribute().getAttributes());
        AdministrationCommandResponse response = new AdministrationCommandResponse(metaCreds);
        response.setReturnCode(identikeyResults.getResultCodes().getReturnCode());
        response.setStatusCode(identikeyResults.getResultCodes().getStatusCode());

        if (identikeyResults.getErrorStack() != null) {
            List<IdentikeyError> errorStack = new ArrayList<IdentikeyError>();
            for (Error error : identikeyResults.getErrorStack().getErrors()) {
                errorStack.add(new IdentikeyError(error.getErrorCode(), error.getErrorDesc()));
            }

            response.setErrorStack(errorStack);
        }

        return response;
    }
}
