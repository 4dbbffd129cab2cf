/*
 * Exercises the Google Analytics backend against a running FrameworkActivity. It checks the hits
 * the backend's calls leave on the tracker for its id, and that start and stop reports are made
 * only between init and dispose. It also checks the error a missing tracking id raises, and how
 * PluginRegistry routes activity results by request code.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.hg.framework.TestSupport.properties;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBackendGoogleTest {

	@Test
	public void sendsHitsAndReportsTheActivityStartAndStop() {
		ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		List<String> reports = GoogleAnalytics.getInstance(controller.get()).getActivityReports();
		// Only entries added after this count are checked, so anything reported earlier is
		// ignored.
		int before = reports.size();
		AnalyticsBackendGoogle backend = new AnalyticsBackendGoogle("analytics", properties("google.application.identifier", "UA-1"));
		backend.init();
		backend.enterView("menu");
		backend.logEvent("level", "world", "3", 120);
		controller.pause().stop().restart().resume();

		Tracker tracker = GoogleAnalytics.getInstance(controller.get()).getTracker("UA-1");
		List<Map<String, String>> hits = tracker.getHits();
		// One screen view from enterView and one event from logEvent; the lifecycle calls add no
		// hits.
		assertEquals(2, hits.size());
		assertEquals("screenview", hits.get(0).get("t"));
		assertEquals("menu", hits.get(0).get("cd"));
		// Category, action, label and value sit under ec, ea, el and ev, with the value 120 stored
		// as text.
		assertEquals("level", hits.get(1).get("ec"));
		assertEquals("world", hits.get(1).get("ea"));
		assertEquals("3", hits.get(1).get("el"));
		assertEquals("120", hits.get(1).get("ev"));
		// The screen name set by enterView is not copied onto the event hit.
		assertFalse(hits.get(1).containsKey("cd"));
		// The first start is init() reporting the already running activity; the stop and the
		// second start come from the lifecycle calls.
		assertEquals(List.of("start FrameworkActivity", "stop FrameworkActivity", "start FrameworkActivity"), reports.subList(before, reports.size()));
		backend.dispose();
	}

	@Test
	public void constructorWithoutIdentifierThrowsAndLogsTheError() {
		try {
			// The constructor throws at once, before any init, when the identifier property is
			// absent.
			new AnalyticsBackendGoogle("analytics", properties());
			fail();
		} catch (IllegalArgumentException expected) {
		}
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Any error entry that names the missing key counts; |= keeps scanning, so one match
			// among many entries is enough.
			logged |= item.type == Log.ERROR && item.msg.contains("google.application.identifier");
		}
		assertTrue(logged);
	}

	@Test
	public void afterDisposeTheActivityNoLongerReports() {
		ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		List<String> reports = GoogleAnalytics.getInstance(controller.get()).getActivityReports();
		int before = reports.size();
		AnalyticsBackendGoogle backend = new AnalyticsBackendGoogle("analytics", properties("google.application.identifier", "UA-2"));
		backend.init();
		backend.dispose();
		// After dispose, stop and restart add nothing, so the only new report is the start that
		// init made.
		controller.pause().stop().restart();

		assertEquals(List.of("start FrameworkActivity"), reports.subList(before, reports.size()));
	}

	@Test
	public void resultsReachOnlyTheListenerOfTheirCodeUntilUnregistered() {
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		final int[] received = new int[2];
		int first = PluginRegistry.registerActivityResultListener((requestCode, resultCode, data) -> received[0] = resultCode);
		int second = PluginRegistry.registerActivityResultListener((requestCode, resultCode, data) -> received[1] = resultCode);
		assertTrue(first != second);

		Intent request = new Intent("request");
		// Started with the second listener's code, so only that listener should receive the result
		// 7.
		activity.startActivityForResult(request, second);
		Shadows.shadowOf(activity).receiveResult(request, 7, null);
		assertEquals(0, received[0]);
		assertEquals(7, received[1]);
		// Once unregistered, a result for the same code reaches no listener, so received[1] keeps
		// 7, not 9.
		PluginRegistry.unregisterActivityResultListener(second);
		activity.startActivityForResult(request, second);
		Shadows.shadowOf(activity).receiveResult(request, 9, null);
		assertEquals(7, received[1]);
		// The registry is static, so the first listener is removed too, which keeps it out of
		// later tests.
		PluginRegistry.unregisterActivityResultListener(first);
	}
}
