package com.hg.framework.example;

import com.hg.framework.AnalyticsBackendGoogle;
import com.hg.framework.FrameworkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

/**
 * The example: plays the game's part against the backends, with the Android log on standard
 * output. Run it with: mvn -B test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	@Test
	public void play() {
		ShadowLog.stream = System.out;
		ActivityController<FrameworkActivity> controller = Robolectric.buildActivity(FrameworkActivity.class).setup();

		HashMap<String, String> analyticsProperties = new HashMap<String, String>();
		analyticsProperties.put("google.application.identifier", "UA-00000-1");
		analyticsProperties.put("google.debug.logs", "true");
		AnalyticsBackendGoogle analytics = new AnalyticsBackendGoogle("analytics", analyticsProperties);
		analytics.init();
		analytics.enterView("main menu");
		analytics.logEvent("level", "world", "3", 120);
		controller.pause().stop().restart().resume();
		analytics.dispose();
	}
}
