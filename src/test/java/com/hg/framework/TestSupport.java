/*
 * Helpers shared by the Robolectric tests: building a backend's property map from alternating
 * arguments, and driving the main looper so posted and delayed work runs.
 */
package com.hg.framework;

import android.os.Looper;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.HashMap;

/**
 * What the tests share.
 */
public class TestSupport {

	/** The properties a game would hand to a backend, given as key, value, key, value, ... */
	public static HashMap<String, String> properties(String... keysAndValues) {
		// Needs an even count, since a key without a value makes the read at i + 1 go out of
		// bounds; a repeated key keeps its last value.
		HashMap<String, String> properties = new HashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			properties.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return properties;
	}

	/** Runs what the main looper has due now. */
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Moves the main looper's clock on by the seconds, running what falls due. */
	public static void idleFor(double seconds) {
		// Seconds become whole milliseconds by truncation: 29.9 gives 29900 ms.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}
}
