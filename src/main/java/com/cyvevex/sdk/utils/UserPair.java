/*
 * Mutable holder for the user ID and xfad stored under one act_id.
 */
package com.cyvevex.sdk.utils;

class UserPair {
	public String m_userID;
	public String m_xfad;

	UserPair(String userID, String xfad) {
		m_userID = userID;
		m_xfad = xfad;
	}
}
