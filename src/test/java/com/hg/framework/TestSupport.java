package com.hg.framework;

import java.util.HashMap;

/**
 * What the tests share.
 */
public class TestSupport {

	/** The properties a game would hand to a backend, given as key, value, key, value, ... */
	public static HashMap<String, String> properties(String... keysAndValues) {
		HashMap<String, String> properties = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return properties;
	}
}
