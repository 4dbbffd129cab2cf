/*
 * Connects the framework's virtual currency interface to the com.fyber SDK. init() starts the SDK
 * session, creates the Handler used for polling and obtains an activity request code; dispose()
 * stops the session, the polling and the registration. requestOffers() asks the SDK for the
 * offerwall with this object as callback, onAdAvailable() launches the returned intent under the
 * request code, and the matching onActivityResult() starts a fresh currency poll. Each path that
 * ends the offerwall, whether shown, unavailable or failed, fires fireOnOfferwallClosed, and
 * positive poll results go out through fireOnCurrencyUpdate.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.fyber.ads.AdFormat;
import com.fyber.d.a_2;
import com.fyber.requesters.RequestError;
import com.hg.framework.manager.VirtualCurrencyBackend;
import com.hg.framework.manager.VirtualCurrencyManager;

import java.util.HashMap;

/**
 * Opens the offerwall through an activity result and polls for currency with a widening delay.
 * Every poll callback schedules the next poll, so polling continues until dispose().
 */
public class VirtualCurrencyBackendSponsorpay implements com.fyber.requesters.c, IActivityResultListener, VirtualCurrencyBackend {
	
	/**
	 * Delays between polls, indexed by retryIndex: a fresh request waits 1 s, each successful poll
	 * steps one entry up through 10, 30, 60 and 120 to 300 s, which then repeats, and a failed
	 * poll keeps the current delay.
	 */
	private static final int[] RETRY_DELAYS_SECONDS = {
		1, 10, 30, 60, 120, 300
	};
	
	private final String instanceName;
	private final boolean debugLogs;
	private final String applicationId;
	/**
	 * Never written to the log; init() prints a masked placeholder in its place.
	 */
	private final String securityToken;
	
	/**
	 * Created in init(), which must come before any poll or dispose(); as a no-argument Handler it
	 * posts to the looper of the thread that called init().
	 */
	private Handler handler;
	/**
	 * Obtained from PluginRegistry in init(); used both to start the offerwall activity and to
	 * recognise its result.
	 */
	private int resultRequestCode;
	/**
	 * Index into RETRY_DELAYS_SECONDS; reset to 0 by requestCurrencyUpdate() and held at the last
	 * entry by scheduleRequest().
	 */
	private int retryIndex = 0;
	
	/**
	 * Each run starts one new poll handing over currencyListener; because scheduleRequest()
	 * removes pending copies before posting, at most one run waits on the handler.
	 */
	private Runnable retryRunnable = new Runnable() {
		@Override
		public void run() {
			com.fyber.requesters.f.a(currencyListener).a(FrameworkWrapper.getActivity());
		}
	};
	
	/**
	 * Success advances the delay; both error callbacks keep it.
	 */
	private com.fyber.requesters.e currencyListener = new com.fyber.requesters.e() {
		@Override
		public void a(a_2 error) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): onVirtualCurrencyError()\n");
				buffer.append("    Response: ").append(error.a()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			scheduleRequest(false);
		}

		@Override
		public void a(com.fyber.d.b success) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): onVirtualCurrencySuccess()\n");
				buffer.append("    Coins: ").append(success.a()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			// The value is rounded up, so 0.2 becomes 1 and 0.0 stays 0; a result of zero or less
			// is not reported but still counts as a success for the delay.
			int coins = (int) Math.ceil(success.a());
			if (coins > 0) {
				VirtualCurrencyManager.fireOnCurrencyUpdate(instanceName, coins);
			}
			scheduleRequest(true);
		}

		@Override
		public void onRequestError(RequestError requestError) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): onVirtualCurrencyRequestError()\n");
				buffer.append("    Response: ").append(requestError.a()).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			scheduleRequest(false);
		}
	};

	public VirtualCurrencyBackendSponsorpay(String instanceName, HashMap<String, String> properties) {
		this.instanceName = instanceName;
		debugLogs = FrameworkWrapper.getBooleanProperty("sponsorpay.debug.logs", properties, false);
		applicationId = FrameworkWrapper.getStringProperty("sponsorpay.application.identifier", properties, null);
		securityToken = FrameworkWrapper.getStringProperty("sponsorpay.security.token", properties, null);
		if ((applicationId == null) || (securityToken == null)) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(this.instanceName).append("): ctor()\n");
			buffer.append("    ERROR creating the plugin");
			if (applicationId == null) {
				buffer.append("\n    Missing application identifier, use ").append("sponsorpay.application.identifier").append(" to specifiy a correct identifier");
			}
			if (securityToken == null) {
				buffer.append("\n    Missing security token, use ").append("sponsorpay.security.token").append(" to specifiy a correct token");
			}
			FrameworkWrapper.logError(buffer.toString());
			throw new IllegalArgumentException("Failed to create VirtualCurrencyBackend-Sponsorpay module: " + this.instanceName);
		}
	}
	
	// Polls the currency server again, in place of a poll still pending; each successful poll
	// moves on to the next, longer delay
	private void scheduleRequest(boolean success) {
		// Trace: with retryIndex at 4 a success moves it to 5 (300 s); at 5 it stays, so the array
		// index never goes past the end.
		if (success && (retryIndex < RETRY_DELAYS_SECONDS.length - 1)) {
			retryIndex += 1;
		}
		handler.removeCallbacks(retryRunnable);
		// Delays are stored in seconds and converted to milliseconds, e.g. index 2 posts after
		// 30000 ms.
		handler.postDelayed(retryRunnable, (RETRY_DELAYS_SECONDS[retryIndex] * 1000));
	}

	@Override
	public void dispose() {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): dispose()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		SponsorpaySession.stop();
		// Stops polling, and releases the request code obtained in init().
		handler.removeCallbacks(retryRunnable);
		PluginRegistry.unregisterActivityResultListener(resultRequestCode);
	}

	@Override
	public void init() {
		// The session is started with the configured ids and the framework's installation id
		// before any poll or offer request can run.
		SponsorpaySession.start(applicationId, securityToken, FrameworkWrapper.getUniqueInstallationID());
		handler = new Handler();
		resultRequestCode = PluginRegistry.registerActivityResultListener(this);
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): init()\n");
			buffer.append("    Application ID: ").append(applicationId).append("\n");
			buffer.append("    Application Secret: ").append("********").append("\n");
			buffer.append("    SDK Version: ").append(com.fyber.a_2.a_4).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results carrying other request codes belong to other listeners and are ignored.
		if (requestCode == resultRequestCode) {
			if (debugLogs) {
				StringBuilder buffer = new StringBuilder();
				buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): onActivityResult()\n");
				buffer.append("    Request Code: ").append(requestCode).append("\n");
				buffer.append("    Result Code: ").append(resultCode).append("\n");
				buffer.append("    Data: ").append(data).append("\n");
				buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
				FrameworkWrapper.logDebug(buffer.toString());
			}
			// Coming back from the offerwall restarts polling at the shortest delay before the
			// close event is fired.
			requestCurrencyUpdate();
			VirtualCurrencyManager.fireOnOfferwallClosed(instanceName);
		}
	}

	@Override
	public void onAdAvailable(Intent intent) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): onAdAvailable()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		Activity activity = FrameworkWrapper.getActivity();
		// Starting with resultRequestCode routes the activity's result back to onActivityResult().
		activity.startActivityForResult(intent, resultRequestCode);
	}

	/**
	 * Fires the same close event as the error path, so the manager sees the offerwall end even
	 * though it never opened.
	 */
	public void onAdNotAvailable(AdFormat adFormat) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): onAdNotAvailable()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		VirtualCurrencyManager.fireOnOfferwallClosed(instanceName);
	}

	@Override
	public void onRequestError(RequestError requestError) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): onRequestError()\n");
			buffer.append("    Reason: ").append(requestError.a()).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		VirtualCurrencyManager.fireOnOfferwallClosed(instanceName);
	}
	
	@Override
	public void requestCurrencyUpdate() {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): requestCurrencyUpdate()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		// Resetting to 0 and scheduling without success makes the next poll run after 1 s,
		// replacing any longer wait still pending.
		retryIndex = 0;
		scheduleRequest(false);
	}

	@Override
	public void requestOffers() {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("VirtualCurrencyBackendSponsorpay").append("(").append(instanceName).append("): requestOffers()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		// Passes this object, whose onAdAvailable() launches the offerwall and whose other
		// callbacks fire the close event.
		com.fyber.requesters.b.a(this).a(FrameworkWrapper.getActivity());
	}
	
}
