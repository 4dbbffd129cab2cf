// Stand-in for the Fyber SDK's offerwall requester: within a session the offerwall is available,
// as an Intent that names it; without one the request fails.
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

import com.fyber.Fyber;

public class b {

    public static final String OFFERWALL_ACTION = "com.fyber.action.OFFERWALL";

    private final c callback;

    private b(c callback) {
        this.callback = callback;
    }

    public static b a(c callback) {
        return new b(callback);
    }

    /** Asks for the offerwall. */
    public void a(Context context) {
        if (!Fyber.hasSession()) {
            callback.onRequestError(new RequestError("no session started"));
        } else {
            callback.onAdAvailable(new Intent(OFFERWALL_ACTION));
        }
    }
}
