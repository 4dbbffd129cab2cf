/*
 * Contract for analytics plugins: init and dispose bracket their use, enterView records a screen,
 * and the logEvent overloads differ only in which names and value each event carries.
 */
package com.hg.framework.manager;

/**
 * An analytics plugin: screen views and events sent to an analytics service.
 */
public interface AnalyticsBackend {

	void init();

	void dispose();

	void enterView(String view);

	void logEvent(String eventID);

	void logEvent(String eventID, int value);

	void logEvent(String category, String action, int value);

	void logEvent(String category, String action, String label);

	void logEvent(String name, String parameterName, String parameterValue, int value);

}
