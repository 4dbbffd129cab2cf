// Stand-in for the Fyber SDK's virtual currency callback.
package com.fyber.requesters;

public interface e {

    /** The server's error response. */
    void a(com.fyber.d.a_2 error);

    /** The server's success response. */
    void a(com.fyber.d.b success);

    void onRequestError(RequestError requestError);
}
