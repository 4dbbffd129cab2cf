/*
 * Keeps one GameHelper alive while at least one listener wants it: the first getInstance call
 * builds it, and removing the last listener tears it down. Building takes an activity-result
 * request code from PluginRegistry, registers for lifecycle calls, creates the helper with flags
 * from the two static request fields and starts it at once. Helper callbacks are fanned out to a
 * snapshot of the listener list, while activity start, stop and results are passed down to the
 * helper. After teardown the next getInstance builds a new manager with a new request code.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton manager that shares one GameHelper between the plugins that use it, the counterpart
 * of GooglePlaySignInManager for the GameHelper.
 */
class GooglePlayGameHelperManager implements GameHelper.a, IActivityLifecycleListener, IActivityResultListener {

    /* singleton */
    private static GooglePlayGameHelperManager instance;
    /**
     * Both flags are read only in initialize(), so they must be set before the first getInstance()
     * call or before the first call after a teardown.
     */
    public static boolean requestGameApi;
    public static boolean requestCloudApi;

    /* instance properties */
    private GameHelper gameHelper = null;
    /**
     * Callbacks loop over a copy of this list, so a listener may remove itself, even triggering
     * teardown, from inside a callback without a ConcurrentModificationException.
     */
    private List<GameHelper.a> listeners = new ArrayList<>();
    /**
     * Obtained from PluginRegistry in initialize, given to the helper, and used again to
     * unregister in teardown.
     */
    private int helperRequestCode = 0;

    /**
     * Returns the GameHelper singleton manager instance.
     */
    public static GooglePlayGameHelperManager getInstance() {
        if (instance == null) {
            instance = new GooglePlayGameHelperManager();
            instance.initialize();
        }
        return instance;
    }

    private void initialize() {
        // Must already be set by FrameworkActivity.onCreate, as it goes straight into the helper.
        Activity activity = FrameworkWrapper.getActivity();

        helperRequestCode = PluginRegistry.registerActivityResultListener(this);
        PluginRegistry.registerActivityLifecycleListener(this);

        // Client flags passed to the helper.
        int clientFlags = 0;
        // Both fields false give flags 0; both true give CLIENT_GAMES | CLIENT_APPSTATE.
        if (requestGameApi) {
            clientFlags |= GameHelper.CLIENT_GAMES;
        }
        if (requestCloudApi) {
            clientFlags |= GameHelper.CLIENT_APPSTATE;
        }

        gameHelper = new GameHelper(activity, clientFlags, helperRequestCode);
        gameHelper.setListener(this);
        // Started now instead of waiting for the activity's next onStart, which only comes after a
        // stop; later starts arrive through onStart below.
        gameHelper.onStart(activity);
    }

    /**
     * Add a listener; it asks for the sign-in itself once it has the helper.
     */
    GameHelper addListener(GameHelper.a listener) {
        // A listener added twice is held twice and gets every callback twice; one removeListener
        // call removes just one copy.
        listeners.add(listener);
        return gameHelper;
    }

    /**
     * Removing the last listener tears the singleton down.
     */
    void removeListener(GameHelper.a listener) {
        listeners.remove(listener);
        // The check runs even if the listener was not in the list, so a remove on an already empty
        // list still tears down.
        if (listeners.size() == 0) {
            teardown();
        }
    }

    private void teardown() {
        if (gameHelper != null) {
            gameHelper.onStop();
            gameHelper = null;
        }
        PluginRegistry.unregisterActivityLifecycleListener(this);
        PluginRegistry.unregisterActivityResultListener(helperRequestCode);
        // Cleared last, so the next getInstance builds a new manager and reads the request fields
        // again.
        instance = null;
    }

    @Override
    public void onSignInFailed() {
        for (GameHelper.a listener : new ArrayList<>(listeners)) {
            listener.onSignInFailed();
        }
    }

    @Override
    public void onSignInSucceeded(GameHelper helper) {
        for (GameHelper.a listener : new ArrayList<>(listeners)) {
            listener.onSignInSucceeded(helper);
        }
    }

    @Override
    public void onSignOut() {
        for (GameHelper.a listener : new ArrayList<>(listeners)) {
            listener.onSignOut();
        }
    }

    @Override
    public void onClosedUI() {
        for (GameHelper.a listener : new ArrayList<>(listeners)) {
            listener.onClosedUI();
        }
    }

    @Override
    public void onPlayServicesWillStop() {
        for (GameHelper.a listener : new ArrayList<>(listeners)) {
            listener.onPlayServicesWillStop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gameHelper != null) {
            gameHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        if (gameHelper != null) {
            gameHelper.onStart(FrameworkWrapper.getActivity());
        }
    }

    @Override
    public void onStop() {
        if (gameHelper != null) {
            // Listeners hear of the stop before the helper's own onStop runs.
            onPlayServicesWillStop();
            gameHelper.onStop();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
