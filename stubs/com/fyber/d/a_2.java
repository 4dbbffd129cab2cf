// Stand-in for the Fyber SDK's currency error response.
package com.fyber.d;

public class a_2 {

    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    /** The error message. */
    public String a() {
        return message;
    }
}
