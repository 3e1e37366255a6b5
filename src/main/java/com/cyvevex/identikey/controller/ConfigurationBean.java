/*
 * Reads settings once from a controller.properties resource found next to this class on the
 * classpath, and exposes them through getters. getInstance lazily creates one shared instance, but
 * the constructor is public, so each direct construction reads the file again. Loading runs
 * entirely inside the constructor: a missing or unreadable file is logged and every setting takes
 * its built-in default. A configured trust store path is written into a JVM-wide system property,
 * so it affects TLS for the whole process, not just this object. String settings are trimmed, and
 * the numeric password format is reduced to one of two enum values.
 */
package com.cyvevex.identikey.controller;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigurationBean {
    private String m_primarySoapURL;
    private String m_backupSoapURL;
    private String m_administrationComponent;
    private String m_authenticationComponent;
    private String m_emvCapAuthenticationComponent;
    private String m_signatureComponent;
    private String m_provisioningDP4WebComponent;
    private String m_provisioningDP4MobileComponent;
    private String m_provisioningDP110Component;

    private Log m_logger;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile ConfigurationBean M_INSTANCE;
    public static final String TRUST_STORE_FILE = "javax.net.ssl.trustStore";

    private Password_Format m_passwordFormat;

    /**
     * Numeric codes that CredentialsHelper sends to the server as the password format; the code
     * also decides which credential fields carry the secrets.
     */
    public static enum Password_Format {
        CLEARTEXT_COMBINED(0),
        CLEARTEXT_SEPARATE(4);

        private final int value;

        private Password_Format(final int value) {
            this.value = value;
        }

        /**
         * Returned as a long, widened from the stored int, so callers can pass it straight into an
         * unsigned-int wrapper.
         */
        public long value() {
            return this.value;
        }
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both saw null from creating two instances.
     */
    public static ConfigurationBean getInstance() {
        if (M_INSTANCE == null) {
                synchronized (ConfigurationBean.class) {
                        if (M_INSTANCE == null) {
                                M_INSTANCE = new ConfigurationBean();
                        }
                }
        }

        return M_INSTANCE;
    }

    /**
     * Loading happens here, so the first getInstance call pays for reading the file and may change
     * the trust store property.
     */
    public ConfigurationBean() {
        LogFactory.getFactory();
        m_logger = LogFactory.getLog(this.getClass());
        loadConfig();
    }

    private void loadConfig() {
        Properties props = new Properties();
        // If the resource is absent, the stream is null and load fails; the catch-all also
        // swallows malformed files, so props stays empty and every getProperty below returns its
        // default.
        try (InputStream in = this.getClass().getResourceAsStream("controller.properties")) {
            props.load(in);
        } catch (Exception e) {
            m_logger.error("Configuration file controller.properties not found, will fall back to default values...");
        }

        String trustStorePath = props.getProperty("jre.trust.store");

        // With no value or an empty value, any trust store already set for the JVM is left
        // unchanged.
        if (trustStorePath != null && !trustStorePath.isEmpty()) { // trustStore configured
            System.setProperty(TRUST_STORE_FILE, trustStorePath);
        }

        m_primarySoapURL = props.getProperty("soap.host.primary", "http://localhost:8888");

        if (m_primarySoapURL != null) {
            m_primarySoapURL = m_primarySoapURL.trim();
        }

        // Defaults to an empty string rather than a host, so the backup attempt in
        // AdministrationBean has no real address unless one is configured.
        m_backupSoapURL = props.getProperty("soap.host.backup", ""); // backup not mandatory

        if (m_backupSoapURL != null) {
            m_backupSoapURL = m_backupSoapURL.trim();
        }

        m_administrationComponent = props.getProperty("component.type.administration", "Administration Program");
        if (m_administrationComponent != null) {
        	m_administrationComponent = m_administrationComponent.trim();
        }

        m_authenticationComponent = props
                .getProperty("component.type.authentication", "Authentication Sample Client");

        if (m_authenticationComponent != null) {
            m_authenticationComponent = m_authenticationComponent.trim();
        }

        // Uses the same default component name as plain authentication, so the two are distinct
        // only when configured separately.
        m_emvCapAuthenticationComponent = props
        .getProperty("component.type.emvcap_authentication", "Authentication Sample Client");

        if (m_emvCapAuthenticationComponent != null) {
        	m_emvCapAuthenticationComponent = m_emvCapAuthenticationComponent.trim();
        }

        m_signatureComponent = props.getProperty("component.type.signature", "Signature Sample Client");

        if (m_signatureComponent != null) {
            m_signatureComponent = m_signatureComponent.trim();
        }

        m_provisioningDP4WebComponent = props.getProperty("component.type.provisioning", "DP4Web Provisioning Sample Client");

        if (m_provisioningDP4WebComponent != null) {
            m_provisioningDP4WebComponent = m_provisioningDP4WebComponent.trim();
        }
        
        m_provisioningDP4MobileComponent = props.getProperty("component.type.provisioning.dp4mobile", "DP4Mobile Provisioning Sample Client");

        if (m_provisioningDP4MobileComponent != null) {
        	m_provisioningDP4MobileComponent = m_provisioningDP4MobileComponent.trim();
        }

        m_provisioningDP110Component = props.getProperty("component.type.provisioning.dp110", "DP110 Provisioning Sample Client");

        if (m_provisioningDP110Component != null) {
            m_provisioningDP110Component = m_provisioningDP110Component.trim();
        }
        
        int passwordFormat;

        // A missing key yields "4", and a non-numeric value such as "abc" also falls back to 4.
        try {
        	passwordFormat = Integer.parseInt(props.getProperty("password.format", "4"));
        } catch (NumberFormatException nfe) {
        	passwordFormat = 4;
        }

        // Only 0 selects the combined format; every other number maps to separate, so "0" gives
        // combined while "4" or "7" gives separate.
        m_passwordFormat = (0 == passwordFormat ? Password_Format.CLEARTEXT_COMBINED : Password_Format.CLEARTEXT_SEPARATE); 
    }

    public String getPrimarySoapURL() {
        return m_primarySoapURL;
    }

    public String getBackupSoapURL() {
        return m_backupSoapURL;
    }

    public String getAdministrationComponent() {
        return m_administrationComponent;
    }

    public String getAuthenticationComponent() {
        return m_authenticationComponent;
    }

    public String getEmvCapAuthenticationComponent() {
		return m_emvCapAuthenticationComponent;
	}

    public String getProvisioningDP4WebComponent() {
        return m_provisioningDP4WebComponent;
    }

    public String getProvisioningDP4MobileComponent() {
        return m_provisioningDP4MobileComponent;
    }

    public String getProvisioningDP110Component() {
        return m_provisioningDP110Component;
    }

    public String getSignatureComponent() {
        return m_signatureComponent;
    }

    public Password_Format getPasswordFormat() {
    	return m_passwordFormat;
    }
}
