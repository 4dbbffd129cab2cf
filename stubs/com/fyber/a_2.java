// Stand-in for the Fyber SDK's version holder.
package com.fyber;

public class a_2 {

    /** The SDK version. */
    public static final String a_4 = "stand-in";
}
