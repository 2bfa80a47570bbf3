package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Stand-in for SmartFoxServer 2X's SFSObject, written from this project's calls: a map of typed
 * fields. standin.Wire carries it over the socket.
 */
public class SFSObject extends HashMap<String, Object> {

	public static SFSObject newInstance() {
		return new SFSObject();
	}

	public void putInt(String key, int value) {
		put(key, value);
	}

	public void putLong(String key, long value) {
		put(key, value);
	}

	public void putBool(String key, boolean value) {
		put(key, value);
	}

	public void putUtfString(String key, String value) {
		put(key, value);
	}

	public void putIntArray(String key, Collection<Integer> value) {
		put(key, new ArrayList<Integer>(value));
	}

	public Integer getInt(String key) {
		return (Integer) get(key);
	}

	public Boolean getBool(String key) {
		return (Boolean) get(key);
	}

	public String getUtfString(String key) {
		return (String) get(key);
	}

	@SuppressWarnings("unchecked")
	public Collection<Integer> getIntArray(String key) {
		return (Collection<Integer>) get(key);
	}
}
