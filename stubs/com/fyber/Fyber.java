// Stand-in for the Fyber SDK's session: the application, token and user that requests run under,
// and the coins the user has earned (by a test's or the example's call) that no request has
// answered yet.
package com.fyber;

public class Fyber {

    private static boolean started;
    private static String securityToken;
    private static double unansweredCoins;

    public static void startSession(String applicationId, String token, String userId) {
        started = applicationId != null && userId != null;
        securityToken = token;
    }

    public static void endSession() {
        started = false;
    }

    /** The user finishes an offer worth the coins. */
    public static void earnCoins(double coins) {
        unansweredCoins += coins;
    }

    public static boolean hasSession() {
        return started;
    }

    public static boolean hasValidToken() {
        return securityToken != null && securityToken.length() > 0;
    }

    /** The coins earned since the previous call. */
    public static double takeCoins() {
        double coins = unansweredCoins;
        unansweredCoins = 0;
        return coins;
    }
}
