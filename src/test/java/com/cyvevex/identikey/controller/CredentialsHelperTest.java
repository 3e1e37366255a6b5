/*
 * Checks how CredentialsHelper fills Credentials under each password format held in the shared
 * ConfigurationBean. In the combined format the PIN and the response are joined into the password
 * field. In the separate format each value goes to its own field, and empty arguments come out as
 * null. The @After method restores the separate format, which is the one StandIn.start sets, so
 * later tests are not affected by this class.
 */
package com.cyvevex.identikey.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvevex.identikey.StandIn;
import com.cyvevex.identikey.controller.ConfigurationBean.Password_Format;
import com.cyvevex.identikey.model.Credentials;
import com.cyvevex.identikey.model.Credentials.RequestHostCode;

import org.junit.After;
import org.junit.Test;

public class CredentialsHelperTest {
    @After
    public void separateFormat() throws Exception {
        StandIn.setting("m_passwordFormat", Password_Format.CLEARTEXT_SEPARATE);
    }

    @Test
    public void combinedFormatJoinsPinAndResponseIntoThePassword() throws Exception {
        StandIn.setting("m_passwordFormat", Password_Format.CLEARTEXT_COMBINED);
        // The eight-argument form with PIN "1234" and response "567890" gives the password
        // "1234567890" and format value 0. The empty new PIN is not carried into the credentials.
        Credentials c = CredentialsHelper.createCredentials("dom", "bob", "1234", "567890", "static", "", null, RequestHostCode.Required);
        assertEquals("1234567890", c.getPassword());
        assertEquals(0L, c.getPasswordFormat().getValue());
        assertEquals("dom", c.getDomain());
        assertEquals(RequestHostCode.Required, c.getRequestHostCode());
        assertNull(c.getDPResponse());
        assertNull(c.getNewPIN());

        // In the seven-argument form an empty domain becomes null and a null server public key
        // becomes "". In the combined format the response becomes the password.
        c = CredentialsHelper.createCredentials("", "bob", "resp", "chal", "key", RequestHostCode.No, null);
        assertEquals("resp", c.getPassword());
        assertEquals("chal", c.getChallenge());
        assertEquals("key", c.getChallengeKey());
        assertEquals("", c.getSvrPublicKey());
        assertNull(c.getDomain());
    }

    @Test
    public void separateFormatUsesOwnFields() {
        Credentials c = CredentialsHelper.createCredentials(null, "bob", "1234", "567890", "static", "1111", "1111", RequestHostCode.No);
        // The separate format carries the value 4, and the password field stays null.
        assertEquals(4L, c.getPasswordFormat().getValue());
        assertEquals("static", c.getStaticPassword());
        assertEquals("1234", c.getCurrentPIN());
        assertEquals("567890", c.getDPResponse());
        assertEquals("1111", c.getConfirmNewPIN());
        assertNull(c.getPassword());
        assertNull(c.getDomain());

        // A null PIN and an empty response both leave their fields null.
        c = CredentialsHelper.createCredentials("dom", "bob", null, "", "static", null, null, RequestHostCode.No);
        assertNull(c.getCurrentPIN());
        assertNull(c.getDPResponse());

        // An empty challenge and an empty key become null, while the public key passes through
        // unchanged.
        c = CredentialsHelper.createCredentials("dom", "bob", "resp", "", "", RequestHostCode.No, "pubkey");
        assertEquals("resp", c.getDPResponse());
        assertEquals("pubkey", c.getSvrPublicKey());
        assertNull(c.getChallenge());
        assertNull(c.getChallengeKey());
    }
}
