// Stand-in for the Fyber SDK's currency success response.
package com.fyber.d;

public class b {

    private final double coins;

    public b(double coins) {
        this.coins = coins;
    }

    /** The coins earned since the previous request. */
    public double a() {
        return coins;
    }
}
