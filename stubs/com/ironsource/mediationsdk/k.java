// Stand-in for the IronSource SDK: after init for OFFERWALL the offerwall is available; show opens
// it; a credits ask answers the credits earned since the previous ask. The user closing the
// offerwall, earning credits and the offers running out are a test's or the example's call.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.e.o;
import com.ironsource.mediationsdk.logger.IronSourceError;

public class k {

    public enum a {
        OFFERWALL
    }

    private static o listener;
    private static String userId;
    private static boolean offerwallInitialized;
    private static boolean offersAvailable = true;
    private static boolean offerwallOpen;
    private static boolean paused;
    private static int totalCredits;
    private static int unansweredCredits;

    /** Sets the offerwall listener. */
    public static void a(o offerwallListener) {
        listener = offerwallListener;
    }

    /** Sets the user id. */
    public static void a(String id) {
        userId = id;
    }

    /** Initialises the SDK for the ad units. */
    public static void a(Activity activity, String appKey, a... adUnits) {
        for (a adUnit : adUnits) {
            if (adUnit == a.OFFERWALL && appKey != null && userId != null) {
                offerwallInitialized = true;
                // Initialisation and this availability callback happen inside the init call, while
                // the real SDK initialises in the background and reports later.
                listener.onOfferwallAvailable(b());
            }
        }
    }

    /** Whether the offerwall can be shown. */
    public static boolean b() {
        return offerwallInitialized && offersAvailable && !offerwallOpen;
    }

    /** Shows the offerwall. */
    public static void a() {
        if (!b()) {
            listener.onOfferwallShowFailed(new IronSourceError(509, "offerwall not available"));
            return;
        }
        offerwallOpen = true;
        listener.onOfferwallOpened();
    }

    /** Asks for the credits earned since the previous ask. */
    public static void c() {
        if (!offerwallInitialized || !SupersonicConfig.getConfigObj().getClientSideCallbacks()) {
            listener.onGetOfferwallCreditsFailed(new IronSourceError(510, "offerwall not initialized for client-side callbacks"));
            return;
        }
        int credits = unansweredCredits;
        unansweredCredits = 0;
        // The listener's return value is ignored, so these credits are cleared even if it answers
        // false, while the real SDK delivers unacknowledged credits again.
        listener.onOfferwallAdCredited(credits, totalCredits, true);
    }

    /** The activity pauses. */
    public static void a(Activity activity) {
        paused = true;
    }

    /** The activity resumes. */
    public static void b(Activity activity) {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static String getUserId() {
        return userId;
    }

    /** The user closes the offerwall. */
    public static void closeOfferwall() {
        if (offerwallOpen) {
            offerwallOpen = false;
            listener.onOfferwallClosed();
        }
    }

    /** The user earns credits through an offer. */
    public static void earnCredits(int credits) {
        unansweredCredits += credits;
        totalCredits += credits;
    }

    /** Whether the network has offers for the user. */
    public static void setOffersAvailable(boolean available) {
        offersAvailable = available;
    }
}
