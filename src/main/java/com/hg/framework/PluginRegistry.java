/*
 * Static registry: lifecycle calls go to every registered lifecycle listener in registration
 * order, and each activity result goes only to the listener registered under its request code.
 * Codes come from a counter, so every result registration gets a fresh one.
 */
package com.hg.framework;

import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the host activity's lifecycle calls and activity results on to the plugins that
 * registered for them.
 */
public class PluginRegistry {

	/**
	 * Copy-on-write, so a listener may unregister itself or others during a lifecycle loop; the
	 * running loop still sees the list as it was when the loop began.
	 */
	private static final List<IActivityLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<IActivityLifecycleListener>();
	/**
	 * Guarded by the class lock in the synchronized methods and in onActivityResult.
	 */
	private static final HashMap<Integer, IActivityResultListener> resultListeners = new HashMap<Integer, IActivityResultListener>();
	/**
	 * Never reused: the first registration gets 1000, the next 1001, even after earlier codes are
	 * unregistered.
	 */
	private static int nextRequestCode = 1000;

	public static void registerActivityLifecycleListener(IActivityLifecycleListener listener) {
		// A second registration of the same listener is ignored, so it never gets a lifecycle call
		// twice.
		if (!lifecycleListeners.contains(listener)) {
			lifecycleListeners.add(listener);
		}
	}

	public static void unregisterActivityLifecycleListener(IActivityLifecycleListener listener) {
		lifecycleListeners.remove(listener);
	}

	/**
	 * Registers the listener under a new request code and returns it.
	 */
	public static synchronized int registerActivityResultListener(IActivityResultListener listener) {
		int requestCode = nextRequestCode++;
		resultListeners.put(requestCode, listener);
		return requestCode;
	}

	public static synchronized void unregisterActivityResultListener(int requestCode) {
		resultListeners.remove(requestCode);
	}

	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		IActivityResultListener listener;
		// The lookup holds the lock but the call below does not, so listener code never runs while
		// the registry is locked; unknown request codes are dropped.
		synchronized (PluginRegistry.class) {
			listener = resultListeners.get(requestCode);
		}
		if (listener != null) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	static void onCreate() {
		for (IActivityLifecycleListener listener : lifecycleListeners) {
			listener.onCreate();
		}
	}

	static void onStart() {
		for (IActivityLifecycleListener listener : lifecycleListeners) {
			listener.onStart();
		}
	}

	static void onRestart() {
		for (IActivityLifecycleListener listener : lifecycleListeners) {
			listener.onRestart();
		}
	}

	static void onResume() {
		for (IActivityLifecycleListener listener : lifecycleListeners) {
			listener.onResume();
		}
	}

	static void onPause() {
		for (IActivityLifecycleListener listener : lifecycleListeners) {
			listener.onPause();
		}
	}

	static void onStop() {
		for (IActivityLifecycleListener listener : lifecycleListeners) {
			listener.onStop();
		}
	}

	static void onDestroy() {
		for (IActivityLifecycleListener listener : lifecycleListeners) {
			listener.onDestroy();
		}
	}

}
