package com.cyvevex.identikey.controller.administration;

import com.cyvevex.identikey.controller.IdentikeyResponse;
import com.cyvevex.identikey.model.Credentials;

/**
 * The results are null for the fallback response built when both endpoints fail, and when the
 * reply holds no result attribute.
 */
public class AdministrationCommandResponse extends IdentikeyResponse {
    private Credentials m_results;

    public AdministrationCommandResponse() {
    }

    public AdministrationCommandResponse(Credentials results) {
        m_results = results;
    }

    public Credentials getResults() {
        return m_results;
    }
}
