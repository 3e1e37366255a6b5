package com.cyvevex.sdk.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Helper class for sending SMS through a gateway configured in
 * SmsGateway.properties.
 * 
 */

public class SMSHandler {

	private String m_SMS_Request_URL = "";
	private String m_SMS_Middlet_URL = "";
	private String m_SMS_Fail_Text = "";

	// method to get the URL of the midlet
	public String getURLMiddlet() {
		return m_SMS_Middlet_URL;
	}

	// method to send SMS
	public boolean generateSMSRequest(String phone_id, String sms_text) {
		String request_URL = m_SMS_Request_URL;
		try {
			// The phone id and the text are URL-encoded.
			phone_id = URLEncoder.encode(phone_id, "UTF-8");
			sms_text = URLEncoder.encode(sms_text, "UTF-8");
			// Only the first occurrence of each placeholder is replaced.
			request_URL = request_URL.replaceFirst("%phone_id%", phone_id)
					.replaceFirst("%sms_text%", sms_text);
			URL sms_url = new URL(request_URL);
			URLConnection sms_conn = sms_url.openConnection();
			BufferedReader rd = new BufferedReader(new InputStreamReader(
					sms_conn.getInputStream()));
			String line;
			// False if any response line contains the fail text or any exception occurs. An empty
			// fail text matches every line.
			while ((line = rd.readLine()) != null) {
				// If the response of the gateway contains the String specified
				// in the variable m_SMS_Fail_Text, the SMS was not sent.
				if (line.contains(m_SMS_Fail_Text)) {
					rd.close();
					return false;
				}
			}
			rd.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public SMSHandler() {
		Properties properties = new Properties();
		try (InputStream in = getClass().getResourceAsStream("SmsGateway.properties")) {
			// A missing resource leaves all three URLs and texts empty.
			properties.load(in);
			m_SMS_Request_URL = properties.getProperty("request_URL", "");
			m_SMS_Middlet_URL = properties.getProperty("middlet_URL", "http://localhost:8080/pkg");
			m_SMS_Fail_Text = properties.getProperty("fail_text", "Error");

		} catch (Exception e) {
		}
	}
}
