/*
 * Loads a JKS keystore whose file, entry alias, password and on/off flag come from the
 * ExportKeys.properties classpath resource, and returns that entry's public key as an uppercase
 * hex string. The constructor runs init once. If the resource is missing or cannot be read, the
 * fields keep the constructor values: empty filename, alias and password, with the action set to
 * "yes". getPublicKey loads the keystore and has getPrivateAndPublicKeys pair the entry's private
 * key with its certificate's public key. It then hex-encodes the key's encoded bytes.
 */
package com.cyvevex.sdk.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Properties;

public class ExportKeys {
	public static String priv_b64 = "priv_b64";
	public static String publ_b64 = "publ_b64";
	public static String priv_hex = "priv_hex";
	public static String publ_hex = "publ_hex";
	
	// vars
	private String m_filename;
	private String m_alias;
	private String m_password;
	private String m_action;
	
	/**
	 * Filled once by the static block: indices 0-25 hold 'A'-'Z', 26-51 hold 'a'-'z', 52-61 hold
	 * '0'-'9', 62 holds '+' and 63 holds '/'.
	 */
	private static char base64Chars[] = new char[64];
	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			base64Chars[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			base64Chars[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			base64Chars[i++] = c;
		base64Chars[i++] = '+';
		base64Chars[i++] = '/';
	}
	
	// constructor
	public ExportKeys() {
		this.m_filename = "";
		this.m_alias = "";
		this.m_password = "";
		this.m_action = "yes";
		this.init();
	}
	
	// init
	private void init() {
		Properties properties = new Properties();
		try (InputStream in = this.getClass().getResourceAsStream("ExportKeys.properties")) {
			properties.load(in);
			m_filename = properties.getProperty("filename", ".keystore");
			m_alias = properties.getProperty("alias", "tomcat");
			m_password = properties.getProperty("password", "password");
			m_action = properties.getProperty("action", "yes");
		} catch (Exception e) {}
	}
	
	// returns the public key of the configured keystore entry as a hex string
	public String getPublicKey() throws Exception {
		// The check ignores case, so "NO" also skips the keystore. Any other value, including the
		// default "yes", goes on to load it.
		if (m_action.equalsIgnoreCase("no"))
			return "";
		KeyStore ks = KeyStore.getInstance("JKS");
		char[] password = m_password.toCharArray();
		File file = new File(m_filename);
		try (FileInputStream in = new FileInputStream(file)) {
			// A missing file or a wrong password throws here, and the exception leaves
			// getPublicKey.
			ks.load(in, password);
		}
		KeyPair kp = getPrivateAndPublicKeys(ks, m_alias, password);
		return encodeHexString(kp.getPublic().getEncoded());
	}
	
	/**
	 * Returns null when the alias is absent, when the entry is not a private key, or when any of
	 * the three caught exceptions occurs.
	 */
	private static KeyPair getPrivateAndPublicKeys(KeyStore ks, String alias, char[] password) {
		KeyPair keyPair = null;
		try {
			Key key = ks.getKey(alias, password);
			if (key instanceof PrivateKey) {
				Certificate cert = ks.getCertificate(alias);
				PublicKey publicKey = cert.getPublicKey();
				keyPair = new KeyPair(publicKey, (PrivateKey) key);
			}
		} catch (UnrecoverableKeyException e) {
		} catch (NoSuchAlgorithmException e) {
		} catch (KeyStoreException e) {
		}
		return keyPair;
	}
	
	private static String encodeBase64(byte[] input) {
		int iLen = input.length;
		// For example, 4 input bytes give an oDataLen of (16+2)/3 = 6 and an array of ((4+2)/3)*4
		// = 8 characters, so positions 6 and 7 become '='.
		int oDataLen = (iLen * 4 + 2) / 3; // output length without padding
		char[] out = new char[((iLen + 2) / 3) * 4]; // output length including padding
		int ip = 0;
		int op = 0;
		while (ip < iLen) {
			// The & 0xff mask maps a signed byte to 0-255. Missing trailing bytes count as 0, so
			// their bits add nothing to o1 and o2.
			int i0 = input[ip++] & 0xff;
			int i1 = ip < iLen ? input[ip++] & 0xff : 0;
			int i2 = ip < iLen ? input[ip++] & 0xff : 0;
			int o0 = i0 >>> 2;
			int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
			int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
			int o3 = i2 & 0x3f;
			out[op++] = base64Chars[o0];
			out[op++] = base64Chars[o1];
			// op is the index being written. Any index at or past oDataLen is padding.
			out[op] = op < oDataLen ? base64Chars[o2] : '=';
			op++;
			out[op] = op < oDataLen ? base64Chars[o3] : '=';
			op++;
		}
		return new String(out);
	}
	private static String encodeHexString(byte[] input) {
		String hex = "";
		for (int i = 0; i < input.length; i++) {
			// Values below 16 give one digit, so 0x0A becomes "a", is padded to "0a" and is
			// appended as "0A".
			String byteHex = Integer.toHexString(input[i] & 0xff);
			if (byteHex.length() == 1)
				byteHex = "0" + byteHex;
			hex += byteHex.toUpperCase();
		}
		return hex;
	}
}
