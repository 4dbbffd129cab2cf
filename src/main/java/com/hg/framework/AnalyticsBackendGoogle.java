/*
 * Forwards screen views and events from the framework's analytics interface to a Google Analytics
 * tracker. The constructor reads settings from the property map and stops early when no
 * application identifier is given. init() builds the tracker, starts activity reporting and
 * registers for lifecycle callbacks; dispose() drops the tracker and unregisters. Every view and
 * event method sends through the tracker field, so they may only run between init() and dispose().
 * onStart() and onStop() pass activity start and stop to the shared analytics instance.
 */
package com.hg.framework;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.hg.framework.manager.AnalyticsBackend;

import java.util.HashMap;

/**
 * Works both as an analytics backend and as an activity lifecycle listener; the listener role is
 * live only while registered, from init() to dispose().
 */
public class AnalyticsBackendGoogle implements IActivityLifecycleListener, AnalyticsBackend {

	private final String instanceName;
	private final boolean debugLogs;
	private final String applicationId;
	
	/**
	 * Null until init() and again after dispose(); each send dereferences it, so a view or event
	 * call outside that window throws NullPointerException.
	 */
	private Tracker tracker;
	
	/**
	 * Reads "google.debug.logs" (default false) and "google.application.identifier" (default
	 * null); a missing identifier is logged and becomes an IllegalArgumentException, so no
	 * instance exists without one.
	 */
	public AnalyticsBackendGoogle(String instanceName, HashMap<String, String> properties) {
		this.instanceName = instanceName;
		debugLogs = FrameworkWrapper.getBooleanProperty("google.debug.logs", properties, false);
		applicationId = FrameworkWrapper.getStringProperty("google.application.identifier", properties, null);
		if (applicationId == null) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): ctor()\n");
			buffer.append("    ERROR creating the plugin");
			if (applicationId == null) {
				buffer.append("\n    Missing application identifier, use ").append("google.application.identifier").append("to set a valid identifier");
			}
			FrameworkWrapper.logError(buffer.toString());
			throw new IllegalArgumentException("Failed to create AnalyticsBackend-Google module: " + instanceName);
		}
	}

	@Override
	public void dispose() {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): dispose()\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		// Once the tracker is cleared, any later enterView() or logEvent() call fails on the null
		// field; the lifecycle callbacks do not use it because they look up the analytics instance
		// each time.
		tracker = null;
		PluginRegistry.unregisterActivityLifecycleListener(this);
	}

	@Override
	public void enterView(String view) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): enterView()\n");
			buffer.append("    View: ").append(view).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		// The screen name is set on the tracker for this one hit and cleared right after, so event
		// hits sent later through the same tracker do not carry it.
		tracker.setScreenName(view);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		tracker.setScreenName(null);
	}

	@Override
	public void init() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(FrameworkWrapper.getActivity());
		// Each init() creates a new tracker for the configured identifier and replaces any earlier
		// one.
		tracker = analytics.newTracker(applicationId);
		tracker.a(true);
		analytics.enableAutoActivityReports(FrameworkWrapper.getActivity().getApplication());
		// The start of the current activity is reported here; onStart() reports later starts once
		// the listener below is registered.
		analytics.reportActivityStart(FrameworkWrapper.getActivity());
		PluginRegistry.registerActivityLifecycleListener(this);
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): init()\n");
			buffer.append("    ApplicationID: ").append(applicationId).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
	}

	@Override
	public void logEvent(String eventID) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): logEvent()\n");
			buffer.append("    Event ID: ").append(eventID).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		// With only an ID, the same string becomes both category and action, e.g.
		// logEvent("level_up") sends category "level_up", action "level_up" and no value.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(eventID).setAction(eventID).build());
	}

	@Override
	public void logEvent(String eventID, int value) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): logEvent()\n");
			buffer.append("    Event ID: ").append(eventID).append("\n");
			buffer.append("    Event Value: ").append(value).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(eventID).setAction(eventID).setValue(value).build());
	}

	@Override
	public void logEvent(String category, String action, int value) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): logEvent()\n");
			buffer.append("    Event Category: ").append(category).append("\n");
			buffer.append("    Event Action: ").append(action).append("\n");
			buffer.append("    Event Value: ").append(value).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setValue(value).build());
	}

	@Override
	public void logEvent(String category, String action, String label) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): logEvent()\n");
			buffer.append("    Event Category: ").append(category).append("\n");
			buffer.append("    Event Action: ").append(action).append("\n");
			buffer.append("    Event Label: ").append(label).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
	}

	@Override
	public void logEvent(String name, String parameterName, String parameterValue, int value) {
		if (debugLogs) {
			StringBuilder buffer = new StringBuilder();
			buffer.append("AnalyticsBackendGoogle").append("(").append(instanceName).append("): logEvent()\n");
			buffer.append("    Event Name: ").append(name).append("\n");
			buffer.append("    Parameter Name: ").append(parameterName).append("\n");
			buffer.append("    Parameter Value: ").append(parameterValue).append("\n");
			buffer.append("    Event Value: ").append(value).append("\n");
			buffer.append("    Thread: ").append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(buffer.toString());
		}
		// The four arguments map onto Google's event fields in order: name to category,
		// parameterName to action, parameterValue to label and value to value.
		tracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory(name).setAction(parameterName).setLabel(parameterValue).setValue(value).build());
	}

	@Override
	public void onCreate() {
		// do nothing
	}

	@Override
	public void onStart() {
		Activity activity = FrameworkWrapper.getActivity();
		// onStart() and onStop() form a start/stop pair for each visible period of the activity.
		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
	}

	@Override
	public void onRestart() {
		// do nothing
	}

	@Override
	public void onResume() {
		// do nothing
	}

	@Override
	public void onPause() {
		// do nothing
	}

	@Override
	public void onStop() {
		Activity activity = FrameworkWrapper.getActivity();
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	@Override
	public void onDestroy() {
		// do nothing
	}

}
