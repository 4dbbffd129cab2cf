// Stand-in for the Fyber SDK's request error.
package com.fyber.requesters;

public class RequestError {

    private final String description;

    RequestError(String description) {
        this.description = description;
    }

    /** The description. */
    public String a() {
        return description;
    }
}
