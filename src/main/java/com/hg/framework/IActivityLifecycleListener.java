/*
 * Implementations register with PluginRegistry.registerActivityLifecycleListener and get each
 * call, without arguments, in registration order.
 */
package com.hg.framework;

/**
 * Receives the host activity's lifecycle calls, passed on by PluginRegistry.
 */
public interface IActivityLifecycleListener {

	void onCreate();

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

}
