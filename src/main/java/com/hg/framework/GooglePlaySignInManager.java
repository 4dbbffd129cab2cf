/*
 * Keeps one shared sign-in helper for the Google Play features and forwards its sign-in events and
 * the activity's lifecycle and result callbacks to it. getInstance creates the instance, and
 * initialize registers four activity-result request codes plus a lifecycle listener and then
 * builds the helper from the two static flags. Listeners subscribe through addListener and receive
 * every helper callback. When the last one is removed, teardown stops the helper, unregisters
 * everything and clears the instance, so the next getInstance starts from scratch.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

import signin.SignInHelper;

/**
 * Singleton manager that takes care of the different Google Play SignIn mechanisms.
 */
class GooglePlaySignInManager implements SignInHelper.Listener, IActivityLifecycleListener, IActivityResultListener {

    /* singleton */
    private static GooglePlaySignInManager instance;
    /**
     * Read only inside initialize, so both flags must be set before the first getInstance call, or
     * before the next one after a teardown.
     */
    public static boolean enableExtendedSignIn;
    public static boolean enableBaseSignIn;

    /* instance properties */
    private final boolean isDisabled;
    private SignInHelper signInClient = null;
    /**
     * Each helper callback is forwarded to every listener in the order they were added.
     */
    private List<SignInHelper.Listener> signInListeners = new ArrayList<>();
    /**
     * These four codes are assigned in initialize and given back to PluginRegistry in teardown.
     */
    private int signInRequestCode = 0;
    private int signInResultRequestCode = 0;
    private int achievementsRequestCode = 0;
    private int leaderboardsRequestCode = 0;

    @Override
    public void onSignInSuccessful(GoogleSignInAccount account) {
        for (SignInHelper.Listener listener : signInListeners) {
            listener.onSignInSuccessful(account);
        }
    }

    @Override
    public void onSignInFailed() {

        for (SignInHelper.Listener listener : signInListeners) {
            listener.onSignInFailed();
        }

    }

    /**
     * Listeners get onPlayServicesWillStop before onSignOutSuccessful.
     */
    @Override
    public void onSignOutSuccessful() {
        onPlayServicesWillStop();

        for (SignInHelper.Listener listener : signInListeners) {
            listener.onSignOutSuccessful();
        }
    }

    @Override
    public void onPlayServicesWillStop() {
        for (SignInHelper.Listener listener : signInListeners) {
            listener.onPlayServicesWillStop();
        }
    }

    /**
     * Initialzise manager.
     */
    private void initialize() {

        Activity activity = FrameworkWrapper.getActivity();


        int clientFlags = 0;

        // Each call registers this same object and returns its own request code, so every one of
        // the four result streams arrives at onActivityResult.
        signInRequestCode = PluginRegistry.registerActivityResultListener(this);
        signInResultRequestCode = PluginRegistry.registerActivityResultListener(this);
        achievementsRequestCode = PluginRegistry.registerActivityResultListener(this);
        leaderboardsRequestCode = PluginRegistry.registerActivityResultListener(this);
        PluginRegistry.registerActivityLifecycleListener(this);

        // Client flags passed to the sign-in helper.
        if (enableBaseSignIn) {
            // The flags are summed into clientFlags and passed to SignInHelper unchanged.
            clientFlags += 1;
        }

        if (enableExtendedSignIn) {
            clientFlags += 4 | 8;
        }

        signInClient = new SignInHelper(activity, clientFlags, signInRequestCode, signInResultRequestCode);
        signInClient.setListener(this);

        // onStart is called right away, so sign-in begins without waiting for the activity's next
        // start callback.
        signInClient.onStart(activity);
    }


    /**
     * Add a sign-in listener and notify it if already signed in.
     */
    SignInHelper addListener(final SignInHelper.Listener listener) {
        // A listener that joins after sign-in receives onSignInSuccessful at once, before it is
        // added to the list.
        if (signInClient.isSignedIn() ) {
            listener.onSignInSuccessful(signInClient.getSignInAccount());
        }
        signInListeners.add(listener);

        return signInClient;
    }

    /**
     * remove from list
     * @param listener
     */
    void removeListener(SignInHelper.Listener listener) {
        signInListeners.remove(listener);
        // Removing the last listener tears down the whole singleton, not only this subscription.
        if (signInListeners.size() == 0) {
            teardown();
        }
    }

    /**
     * Returns the main Google signin singleton instance.
     */
    public static GooglePlaySignInManager getInstance() {
        // Created on first use; initialize runs after the constructor, because it registers this
        // instance with PluginRegistry.
        if (instance == null) {
            instance =  new GooglePlaySignInManager();
            instance.initialize();
        }

        return (instance);
    }

    /**
     * teardown
     */
    private void teardown() {
        if (signInClient != null) {
            signInClient.onStop();
            signInClient.onDestroy();
            signInClient = null;
        }

        PluginRegistry.unregisterActivityLifecycleListener(this);
        PluginRegistry.unregisterActivityResultListener(signInRequestCode);
        PluginRegistry.unregisterActivityResultListener(signInResultRequestCode);
        PluginRegistry.unregisterActivityResultListener(achievementsRequestCode);
        PluginRegistry.unregisterActivityResultListener(leaderboardsRequestCode);

        // Clearing the singleton makes the next getInstance build a new helper and re-read the
        // static flags.
        instance = null;

    }

    /**
     * private constructor.
     */
    private GooglePlaySignInManager() {
        isDisabled = false;
    }


    /**
     * Provides the requestCode for achievements.
     *
     * @return the achievements activity request code.
     */
    public int getAchievementsRequestCode() {
        return achievementsRequestCode;
    }


    /**
     * Provides the requestCode for leaderboards.
     *
     * @return the leaderboards activity request code.
     */
    public int getLeaderboardsRequestCode() {
        return leaderboardsRequestCode;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded whatever their requestCode, and nothing is forwarded once teardown
        // has cleared signInClient.
        if (signInClient != null) {
            signInClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        if (signInClient != null) {

            Activity activity = FrameworkWrapper.getActivity();

            signInClient.onStart(activity);
        }
    }

    @Override
    public void onStop() {
        // Listeners are told services will stop before the helper itself is stopped.
        if (signInClient != null) {
            onPlayServicesWillStop();
            signInClient.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (signInClient != null) {
            signInClient.onDestroy();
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

        if (signInClient != null) {

            Activity activity = FrameworkWrapper.getActivity();

            signInClient.onResume(activity);
        }
    }

    @Override
    public void onPause() {

    }
}
