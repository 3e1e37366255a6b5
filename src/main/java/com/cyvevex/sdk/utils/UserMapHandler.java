/*
 * Keeps a map from act_id to a user ID and xfad pair, mirrored in a text file with one
 * "act_id:user_id,xfad" line per entry. The constructor takes the file path from the
 * SmsGateway.properties resource, creates the file if it is missing and loads it. GetXFAD reads
 * under the read lock. AddUser works under the write lock: it either appends a line, or rewrites
 * the file without the old entry and then appends. It updates the map last.
 */
package com.cyvevex.sdk.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class UserMapHandler {

	// userID <-> act_ID correspondence, persisted in m_MapFile
	private String m_MapFile;
	private HashMap<String, UserPair> m_ActID2User = new HashMap<String, UserPair>();
	private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
	private final Lock r = rwl.readLock();
	private final Lock w = rwl.writeLock();

	// method to get xfad by actID
	public String GetXFAD(String act_id) {
		r.lock();
		try {
			// An unknown act_id gives "". A null xfad stored by AddUser comes back as the string
			// "null".
			if (m_ActID2User.containsKey(act_id))
				return String.valueOf(m_ActID2User.get(act_id).m_xfad);
			return "";
		} finally {
			r.unlock();
		}
	}

	// method to add user to persistence
	public Boolean AddUser(String act_id, String user_id, String xfad) {
		try {
			BufferedWriter file_out;
			w.lock();
			try {
				// For a known act_id the file is truncated and every other entry is rewritten. The
				// new line then goes last, so each act_id stays on one line only. A new act_id is
				// simply appended.
				if (m_ActID2User.containsKey(act_id)) {
					file_out = new BufferedWriter(new FileWriter(m_MapFile,
							false));
					for (Map.Entry<String, UserPair> entry : m_ActID2User
							.entrySet()) {
						String old_act_id = entry.getKey();
						if (!old_act_id.equals(act_id)) {
							UserPair pair = entry.getValue();
							file_out.write(old_act_id + ":" + pair.m_userID
									+ "," + pair.m_xfad);
							file_out.newLine();
						}
					}
				} else {
					file_out = new BufferedWriter(new FileWriter(m_MapFile,
							true));
				}
				file_out.write(act_id + ":" + user_id + "," + xfad);
				file_out.newLine();
				file_out.close();
				// This runs only after the write and close succeed. If they throw, the map is
				// unchanged and the method returns false.
				m_ActID2User.put(act_id, new UserPair(user_id, xfad));
			} finally {
				w.unlock();
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public UserMapHandler() {
		Properties properties = new Properties();
		try (InputStream in = getClass().getResourceAsStream("SmsGateway.properties")) {
			properties.load(in);
			// If the resource cannot be loaded, the map stays empty.
			m_MapFile = properties.getProperty("user_map_file", "");
			m_ActID2User = new HashMap<String, UserPair>();
			BufferedReader file_in = null;
			// The map is filled under the read lock.
			r.lock();
			try {
				File map_file = new File(m_MapFile);
				// If the file cannot be created, the constructor returns and the map stays empty.
				if (!map_file.exists())
					if (!map_file.createNewFile())
						return;
				file_in = new BufferedReader(new FileReader(map_file));
				String line = file_in.readLine();
				// Reading stops at the first empty line, and no lines after it are loaded.
				while ((line != null) && (!"".equals(line))) {
					int pos1 = line.indexOf(":");
					// Lines with no ':' or a leading ':' are skipped. Without a ',' after the ':'
					// the entry has an empty user ID and xfad.
					if (pos1 > 0) {
						String key = line.substring(0, pos1);
						UserPair value = new UserPair("", "");
						// The search for ',' starts at the ':'. For example, "a1:u7,x9" gives key
						// "a1", user ID "u7" and xfad "x9".
						int pos2 = line.indexOf(",", pos1);
						if (pos2 > 0) {
							value.m_userID = line.substring(pos1 + 1, pos2);
							value.m_xfad = line.substring(pos2 + 1);
						}
						m_ActID2User.put(key, value);
					}
					line = file_in.readLine();
				}
				file_in.close();
			} finally {
				r.unlock();
				if (file_in != null)
					file_in.close();
			}
		} catch (Exception e) {
		}
	}
}
