// Stand-in for the IronSource SDK's version holder.
package com.ironsource.mediationsdk.g;

public class g {

    /** The SDK version. */
    public static String d() {
        // A fixed string, not the SDK's version.
        return "stand-in";
    }
}
