/*
 * One listener may hold several request codes, and the requestCode argument tells which
 * registration a result belongs to.
 */
package com.hg.framework;

import android.content.Intent;

/**
 * Receives the activity results of the request code it was registered under in PluginRegistry.
 */
public interface IActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);

}
