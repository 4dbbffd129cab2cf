// Stand-in for Google Play Games' exception for a friends list the user has not shared.
package com.google.android.gms.games;

public class FriendsResolutionRequiredException extends Exception {

    public FriendsResolutionRequiredException(String message) {
        super(message);
    }
}
