package com.hg.framework.example;

import static com.hg.framework.TestSupport.properties;

import android.os.Looper;

import com.adcolony.sdk.AdColony;
import com.hg.framework.AnalyticsBackendGoogle;
import com.hg.framework.FrameworkActivity;
import com.hg.framework.InterstitialBackendAdColony;
import com.hg.framework.manager.InterstitialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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

		AnalyticsBackendGoogle analytics = new AnalyticsBackendGoogle("analytics", properties("google.application.identifier", "UA-00000-1", "google.debug.logs", "true"));
		analytics.init();
		analytics.enterView("main menu");
		analytics.logEvent("level", "world", "3", 120);
		controller.pause().stop().restart().resume();
		analytics.dispose();

		InterstitialManager.setListener(new InterstitialManager.Listener() {
			public void onInterstitialAvailable(String instanceName, int rewardValue) { System.out.println("GAME: interstitial available, reward " + rewardValue); }
			public void onPresentInterstitial(String instanceName) { System.out.println("GAME: interstitial shown"); }
			public void onRewardedInterstitialFinished(String instanceName, int amount) { System.out.println("GAME: rewarded with " + amount); }
			public void onInterstitialDismissed(String instanceName) { System.out.println("GAME: interstitial dismissed"); }
		});
		InterstitialBackendAdColony interstitial = new InterstitialBackendAdColony("interstitial", properties("adcolony.application.identifier", "app",
				"adcolony.zone.identifier", "zone-1", "adcolony.use.rewarded.interstitial", "true", "adcolony.debug.logs", "true"));
		interstitial.init();
		AdColony.getZone("zone-1").setRewardAmount(50);
		interstitial.doRequestInterstitial();
		idle();
		interstitial.doShowInterstitial();
		interstitial.dispose();
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}
