/*
 * Builds the Credentials objects sent to the server from raw login inputs. One overload handles a
 * static password and a one-time response with optional PIN change; the other handles
 * challenge-response logins. Each call reads the configured password format from the shared
 * ConfigurationBean, and that format decides where the secrets go. In the combined format they
 * share one password field; in the separate format each has its own field. Null or empty optional
 * inputs leave their fields unset.
 */
package com.cyvevex.identikey.controller;

import com.cyvevex.identikey.controller.ConfigurationBean.Password_Format;
import com.cyvevex.identikey.model.Credentials;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;

import org.w3._2001.xmlschema.UnsignedInt;

/**
 * Helper class to create identikeyserver credentials
 */
public class CredentialsHelper {
    /**
     * Private so the class is used only through its static factory methods.
     */
    private CredentialsHelper() { };

    /**
     * In the combined format, when a response is present it replaces any static password with
     * currentPIN, the response, newPIN and confirmNewPIN joined in that order. For example, PIN
     * "1234" and response "567890" give "1234567890".
     */
    public static Credentials createCredentials(String domain, String userID, String currentPIN, String dpResponse,
                                                String password, String newPIN, String confirmNewPIN, RequestHostCode requestHostCode) {
        String credentialPassword = "";

        Credentials credentials = new Credentials();

        Password_Format passFormat = ConfigurationBean.getInstance().getPasswordFormat();

        credentials.setPasswordFormat(new UnsignedInt(passFormat.value()));

        credentials.setUserID(userID);

        if (domain != null && !"".equals(domain)) {
            credentials.setDomain(domain);
        }

        // RequestHostCode.No leaves the field unset instead of sending an explicit "No".
        if (requestHostCode != RequestHostCode.No) {
            credentials.setRequestHostCode(requestHostCode);
        }

		if (passFormat == Password_Format.CLEARTEXT_COMBINED) {
			if (password != null) {
				credentials.setPassword(password);
			}

			// Without a response, the static password set just above is sent alone; with one, it
			// is overwritten.
			if (dpResponse != null && !"".equals(dpResponse)) {
				credentialPassword = "";

				if (currentPIN != null && !"".equals(currentPIN)) {
					credentialPassword += currentPIN;
				}

				credentialPassword += dpResponse;

				if (newPIN != null && !"".equals(newPIN)) {
					credentialPassword += newPIN;
				}

				if (confirmNewPIN != null && !"".equals(confirmNewPIN)) {
					credentialPassword += confirmNewPIN;
				}

				credentials.setPassword(credentialPassword);
			}
		} else { // CLEARTEXT_SEPARATE
			if (password != null) {
				credentials.setStaticPassword(password);
			}

			// The PIN fields are sent only together with a response; a PIN given without a
			// response is dropped.
			if (dpResponse != null && !"".equals(dpResponse)) {
				if (currentPIN != null && !"".equals(currentPIN)) {
					credentials.setCurrentPIN(currentPIN);
				}

				if (dpResponse != null && !"".equals(dpResponse)) {
					credentials.setDPResponse(dpResponse);
				}

				if (newPIN != null && !"".equals(newPIN)) {
					credentials.setNewPIN(newPIN);
				}

				if (confirmNewPIN != null && !"".equals(confirmNewPIN)) {
					credentials.setConfirmNewPIN(confirmNewPIN);
				}
			}
		}

        return credentials;
    }

    /**
     * The response goes into the password field in the combined format and into the response field
     * in the separate format; challenge and challengeKey are sent only when non-empty.
     */
    public static Credentials createCredentials(String domain, String userID, String response,
                                                String challenge, String challengeKey,
                                                RequestHostCode requestHostCode, String svrPublicKey) {
        Credentials credentials = new Credentials();

        Password_Format passFormat = ConfigurationBean.getInstance().getPasswordFormat();

        credentials.setPasswordFormat(new UnsignedInt(passFormat.value()));

        credentials.setUserID(userID);

        if (domain != null && !"".equals(domain)) {
            credentials.setDomain(domain);
        }

        if (challenge != null && !"".equals(challenge)) {
            credentials.setChallenge(challenge);
        }

        if (challengeKey != null && !"".equals(challengeKey)) {
            credentials.setChallengeKey(challengeKey);
        }

        if (requestHostCode != RequestHostCode.No) {
            credentials.setRequestHostCode(requestHostCode);
        }

        // Server public key is optional; an empty value is sent when none is given
        credentials.setSvrPublicKey((svrPublicKey != null ? svrPublicKey : ""));

        if (response != null && !"".equals(response)) {
        	if (passFormat == Password_Format.CLEARTEXT_COMBINED) {
        		credentials.setPassword(response);
        	} else { // CLEARTEXT_SEPARATE
        		credentials.setDPResponse(response);
        	}
        }

        return credentials;
    }
}
