/*
 * Static helpers shared by plugins: the host activity, typed reads from a plugin's string property
 * map with a fallback, tagged logging, a thread description for debug logs, and an installation id
 * stored in the activity's private preferences. getActivity returns null until
 * FrameworkActivity.onCreate has called setActivity. getUniqueInstallationID reads preferences
 * through that activity, so onCreate must have run first.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

/**
 * What every plugin shares: the host activity, the reading of its properties, logging and the
 * installation identifier.
 */
public class FrameworkWrapper {

	private static final String LOG_TAG = "HGFramework";
	private static final String PREFERENCES_NAME = "com.hg.framework";
	private static final String INSTALLATION_ID_KEY = "installation.id";

	private static Activity activity;

	static void setActivity(Activity activity) {
		FrameworkWrapper.activity = activity;
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * A null map and a missing key both give defaultValue; an empty string is returned as it is.
	 */
	public static String getStringProperty(String key, HashMap<String, String> properties, String defaultValue) {
		String value = properties == null ? null : properties.get(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * Only "true" or "false" count, in any letter case; "yes", "1" or a missing key give
	 * defaultValue.
	 */
	public static boolean getBooleanProperty(String key, HashMap<String, String> properties, boolean defaultValue) {
		String value = getStringProperty(key, properties, null);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return defaultValue;
	}

	/**
	 * Spaces around the value are trimmed, so " 42 " gives 42; text that does not parse, such as
	 * "4.5" or a number past int range, gives defaultValue.
	 */
	public static int getIntegerProperty(String key, HashMap<String, String> properties, int defaultValue) {
		String value = getStringProperty(key, properties, null);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static void logDebug(String message) {
		Log.d(LOG_TAG, message);
	}

	public static void logInfo(String message) {
		Log.i(LOG_TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(LOG_TAG, message);
	}

	public static void logError(String message) {
		Log.e(LOG_TAG, message);
	}

	/**
	 * A thread named worker with id 12 gives "worker (12)"; " main" is added only when
	 * isRunningOnMainThread is true.
	 */
	public static String getThreadInfo() {
		Thread thread = Thread.currentThread();
		return thread.getName() + " (" + thread.getId() + ")" + (isRunningOnMainThread() ? " main" : "");
	}

	/**
	 * A thread without a looper gets null from myLooper, so the result is false there.
	 */
	public static boolean isRunningOnMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	/**
	 * A random identifier, made on the first call and kept in the activity's preferences.
	 */
	public static synchronized String getUniqueInstallationID() {
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		String id = preferences.getString(INSTALLATION_ID_KEY, null);
		// The method is synchronized, so two first calls cannot each store a different id; apply()
		// writes to disk later, but the preferences object already returns the new value on the
		// next read.
		if (id == null) {
			id = UUID.randomUUID().toString();
			preferences.edit().putString(INSTALLATION_ID_KEY, id).apply();
		}
		return id;
	}

}
