/*
 * Connects an offerwall SDK to the framework's virtual currency backend and activity lifecycle.
 * The constructor reads its settings from the property map and throws when the application
 * identifier or user identifier is missing. init() registers for lifecycle events, configures
 * SupersonicConfig and passes this object, the user id and the activity to k. The onOfferwall and
 * onGetOfferwallCredits overrides log, forward positive credits and close events to
 * VirtualCurrencyManager, and reschedule a delayed call. One Handler, created in init(), holds at
 * most one pending retryRunnable, whose delay is picked from retryIntervals by retryIndex, so
 * init() must run before dispose() or any scheduling.
 */
package com.hg.framework;

import android.os.Handler;

import com.hg.framework.manager.VirtualCurrencyBackend;
import com.hg.framework.manager.VirtualCurrencyManager;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.e.o;
import com.ironsource.mediationsdk.k;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin implementation for Supersonic as a VirtualCurrencyBackend
 */
public class VirtualCurrencyBackendSupersonic implements IActivityLifecycleListener, VirtualCurrencyBackend, o {

    /**
     * Set true only in requestOffers when k.b() holds, and cleared in init() and
     * onOfferwallClosed(); while it is true onPause() skips its k.a(activity) call.
     */
    private boolean offerwallOpen;
    
    /**
     * Read once in the constructor; a null value makes the constructor throw.
     */
    private final String applicationId;
    /**
     * Only used in the init() debug log.
     */
    private final String applicationName;
    /**
     * Gates every debug message and the off-thread warning in getUserIdentifier().
     */
    private final boolean debugLogs;
    /**
     * Replaces the installation id with a fixed user id and adds the demoCampaigns offerwall
     * parameter in init().
     */
    private final boolean testMode;
    
    /**
     * Used both as the log tag and as the key passed to every VirtualCurrencyManager event.
     */
    private final String backendId;
    
    /**
     * Null until init(); dispose() and scheduleRetry() dereference it without a check.
     */
    private Handler handler;
    /**
     * Index into retryIntervals, kept within 0..3 by scheduleRetry and reset to 0 by
     * requestCurrencyUpdate.
     */
    private int retryIndex = 0;
    /**
     * Delays in seconds; scheduleRetry converts them to milliseconds for postDelayed.
     */
    private static final int[] retryIntervals = {5, 30, 60, 300};
    /**
     * A single shared instance, so removeCallbacks can find and cancel the pending post before a
     * new one is added.
     */
    private Runnable retryRunnable = new Runnable() {
        public void run() {
            k.c();
        }
    };

    /**
     * Constructor.
     * 
     * @param actualBackendId - The backend id to store the plugin in.
     * @param properties - A map holding properties necessary for the config initialization
     */
    public VirtualCurrencyBackendSupersonic(String actualBackendId, HashMap<String, String> properties) {
        this.backendId = actualBackendId;
        // Defaults are false for both flags and null for both identifiers when the keys are
        // absent.
        debugLogs = FrameworkWrapper.getBooleanProperty("supersonic.debug.logs", properties, false);
        applicationId = FrameworkWrapper.getStringProperty("supersonic.application.identifier", properties, null);
        applicationName = FrameworkWrapper.getStringProperty("supersonic.application.name", properties, null);
        // testMode must be assigned before the check below, because getUserIdentifier() reads it;
        // in test mode the user id is a fixed non-empty string, so only a missing application id
        // can fail.
        testMode = FrameworkWrapper.getBooleanProperty("supersonic.debug.testmode", properties, false);

        if (applicationId == null || getUserIdentifier().length() == 0) { 
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): ctor()\n");
            sb.append("    ERROR creating the plugin");
            // The message parts repeat the checks separately so the log names each missing value
            // when both are missing.
            if (applicationId == null || applicationId.length() == 0) {
                sb.append("\n");
                sb.append("    Missing application identifier, use "); 
                sb.append("supersonic.application.identifier");
                sb.append(" to specifiy a correct identifier");
            }
            if (getUserIdentifier().length() == 0) {
                sb.append("\n");
                sb.append("    Missing user identifier, there was an error creating or retrieving the user identifier");
            }
            FrameworkWrapper.logError(sb.toString());
            // Thrown after logging, so a misconfigured plugin is never constructed.
            throw new IllegalArgumentException("Failed to create VirtualCurrencyBackend-Supersonic module: "+backendId);
        }
    }

    @Override
    public void dispose() {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): dispose()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Undoes the listener registration made in init(), and cancels a retry still posted to
        // the handler.
        PluginRegistry.unregisterActivityLifecycleListener(this);
        handler.removeCallbacks(retryRunnable);
    }

    @Override
    public void init() {
        // Resets the open flag so a repeated init() starts from a closed offerwall.
        offerwallOpen = false;
        // The no-argument Handler binds to the calling thread's Looper and throws if that thread
        // has none, so init() must run on a thread with a Looper.
        handler = new Handler();

        // Any exception from the SDK setup is swallowed; the handler already exists, so scheduling
        // and dispose() still work afterwards.
        try {
          PluginRegistry.registerActivityLifecycleListener(this);
  
          SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
  
          // Demo campaigns are requested only in test mode; otherwise no custom parameters are
          // set.
          if (testMode) {
              Map<String, String> demoParams = new HashMap<String, String>();
              demoParams.put("demoCampaigns", "1");
              SupersonicConfig.getConfigObj().setOfferwallCustomParams(demoParams);
          }
          // The listener and user id are handed over before the call that passes the activity,
          // applicationId and k.a.OFFERWALL.
          k.a(this);
          k.a(getUserIdentifier());
          k.a(FrameworkWrapper.getActivity(), applicationId, k.a.OFFERWALL);
        } catch (Exception e) {}

        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): init()\n");
            sb.append("    Application ID: ");
            sb.append(applicationId);
            sb.append("\n");
            sb.append("    Application Name: ");
            sb.append(applicationName);
            sb.append("\n");
            sb.append("    User ID: ");
            sb.append(getUserIdentifier());
            sb.append("\n");
            sb.append("    TestMode: ");
            sb.append(testMode);
            sb.append("\n");
            sb.append("    SDK Version: ");
            sb.append(com.ironsource.mediationsdk.g.g.d());
            sb.append("\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): onGetOfferwallCreditsFail()");
            // The error may be null, in which case only the thread info is logged.
            if (null != error) {
                sb.append("\n    Error Code: ");
                sb.append(error.a());
                sb.append("\n    Error Message: ");
                sb.append(error.b()); 
            }
            sb.append("\n    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        
        // Steps up the backoff; right after requestCurrencyUpdate the next post is at 30 s, and
        // repeated failures stop at 300 s.
        scheduleRetry(true);
    }


    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): onOfferwallAdCredited()\n");
            sb.append("    Credits: ");
            sb.append(credits);
            sb.append("\n");
            sb.append("    TotalCredits: ");
            sb.append(totalCredits);
            sb.append("\n");
            sb.append("    TotalCreditsFlag: ");
            sb.append(totalCreditsFlag);
            sb.append("\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Reschedules with a step even on success, so the following delay grows like after a
        // failure.
        scheduleRetry(true);
        // Only positive credits are forwarded; totalCredits and the flag are logged and otherwise
        // ignored.
        if (credits > 0) {
            VirtualCurrencyManager.fireOnCurrencyUpdate(backendId, credits);
        }
        // Always reports the credit as handled.
        return true;
    }

    @Override
    public void onOfferwallAvailable(boolean availability) {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): onOfferwallAvailable()\n");
            // The availability flag is only logged; no state changes here.
            sb.append("    Error Code: ");
            sb.append(availability);
            sb.append("\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
    }

    @Override
    public void onOfferwallClosed() { 
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): onOfferwallClosed()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Clearing the flag lets onPause() resume its k.a(activity) call.
        offerwallOpen = false;
        VirtualCurrencyManager.fireOnOfferwallClosed(backendId);
        // Resets the backoff and posts the next call at 5 s, e.g. closing at t=0 schedules k.c()
        // for t=5 s.
        this.requestCurrencyUpdate();
    }

    @Override
    public void onOfferwallOpened() {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): onOfferwallOpened()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): onOfferwallShowFail()");
            if (null != error) {
                sb.append("\n    Error Code: ");
                sb.append(error.a());
                sb.append("\n    Error Message: ");
                sb.append(error.b()); 
            }
            sb.append("\n    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
    }

    @Override
    public void onPause() {
        // Skipped while the offerwall is shown, so switching to it does not trigger the pause
        // call.
        if (!offerwallOpen) {
            k.a(FrameworkWrapper.getActivity());
        }
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onResume() {
        // Called on every resume, whether or not the offerwall is open.
        k.b(FrameworkWrapper.getActivity());
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void requestCurrencyUpdate() {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): requestCurrencyUpdate()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // Does not call k.c() directly; the first call runs after retryIntervals[0], 5 seconds.
        retryIndex = 0;
        scheduleRetry(false);
    }

    @Override
    public void requestOffers() {
        if (debugLogs) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): requestOffers()\n");
            sb.append("    Thread: ");
            sb.append(FrameworkWrapper.getThreadInfo());
            FrameworkWrapper.logDebug(sb.toString());
        }
        // When k.b() is false the closed event fires at once, so callers always get a close event,
        // and offerwallOpen stays false.
        if (k.b()) {
            offerwallOpen = true;
            k.a();
        }
        else {
            VirtualCurrencyManager.fireOnOfferwallClosed(backendId);
        }
    }
    
    private String getUserIdentifier() {
        // Only a warning; the returned value does not depend on the thread.
        if (debugLogs && !FrameworkWrapper.isRunningOnMainThread()) {
            StringBuilder sb = new StringBuilder();
            sb.append("VirtualCurrencyBackendSupersonic(");
            sb.append(backendId);
            sb.append("): getUserIdentifier()\n");
            sb.append("    WARNING: Method should be called on the main UI thread");
            FrameworkWrapper.logWarning(sb.toString());
        }
        // The constructor rejects an empty result outside test mode.
        return testMode ? "SampleStudio" : FrameworkWrapper.getUniqueInstallationID();
    } 

    /**
     * Schedules the retry
     * @param retry - Determines if a retry "step" is performed prior to scheduling
     */
    private void scheduleRetry(boolean retry) {
        // Moves one step up the delay table only when asked, and stops at the last entry. Starting
        // from index 0, repeated retries give 30, 60, 300, 300 seconds, while
        // requestCurrencyUpdate resets the index and posts at 5 seconds. The handler is only
        // created in init(), so this must not run before init(). A retry still pending is
        // replaced.
        if (retry && retryIndex < retryIntervals.length - 1) {
            retryIndex++;
        }
        handler.removeCallbacks(retryRunnable);
        // The largest delay is 300 * 1000 = 300000 ms, well within int range.
        handler.postDelayed(retryRunnable, retryIntervals[retryIndex] * 1000);
    }
}
