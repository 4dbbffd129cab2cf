// Stand-in for the Fyber SDK's virtual currency requester: within a session it answers the coins
// earned since the previous ask; without one the request fails.
package com.fyber.requesters;

import android.content.Context;

import com.fyber.Fyber;

public class f {

    private final e callback;

    private f(e callback) {
        this.callback = callback;
    }

    public static f a(e callback) {
        return new f(callback);
    }

    /** Asks for the coins earned since the previous ask. */
    public void a(Context context) {
        if (!Fyber.hasSession()) {
            callback.onRequestError(new RequestError("no session started"));
        } else if (!Fyber.hasValidToken()) {
            callback.a(new com.fyber.d.a_2("the response could not be verified with the security token"));
        } else {
            callback.a(new com.fyber.d.b(Fyber.takeCoins()));
        }
    }
}
