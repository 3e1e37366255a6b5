/*
 * Pairs a server session ID with the administration port that created it. A session counts as
 * active while its ID is non-null. expireSession clears the ID for good, and every holder of this
 * object sees the change.
 */
package com.cyvevex.identikey.controller.administration;

import com.cyvevex.identikeyserver.scenarios.administration.AdministrationPortType;

public class AdministrationSession {
    private String m_sessionId;
    private AdministrationPortType m_administrationService;

    public AdministrationSession(AdministrationPortType service, String sessionId) {
        m_administrationService = service;
        m_sessionId = sessionId;
    }

    public String getSessionID() {
        return m_sessionId;
    }

    public AdministrationPortType getAdminService() {
        return m_administrationService;
    }

    public Boolean isSessionActive() {
        return (m_sessionId != null);
    }

    public void expireSession() {
        m_sessionId = null;
    }
}
