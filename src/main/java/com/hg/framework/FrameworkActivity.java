/*
 * Hosts the game as its Android activity: onCreate stores the activity in FrameworkWrapper, and
 * every lifecycle call and activity result is then relayed to PluginRegistry, which fans it out to
 * the listeners registered there.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The start: the host activity. It hands itself to FrameworkWrapper and passes its lifecycle
 * calls and activity results on to PluginRegistry.
 */
public class FrameworkActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before PluginRegistry.onCreate so any listener reached from it can already get the
		// activity from FrameworkWrapper.
		FrameworkWrapper.setActivity(this);
		PluginRegistry.onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		PluginRegistry.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		PluginRegistry.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PluginRegistry.onResume();
	}

	@Override
	protected void onPause() {
		// Going down, plugins hear pause, stop and destroy before the activity's own super call;
		// going up, they hear start, restart and resume after it.
		PluginRegistry.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		PluginRegistry.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		PluginRegistry.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PluginRegistry.onActivityResult(requestCode, resultCode, data);
	}

}
