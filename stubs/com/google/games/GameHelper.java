// Stand-in for the GameHelper sign-in helper: o() signs in the player that a test or the example
// put on the device (setDevicePlayer), l() signs out; a signed-in helper reconnects on the
// activity's start. signOut() plays the user signing out elsewhere (in the Play Games screens).
package com.google.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import java.util.ArrayList;
import java.util.List;

public class GameHelper {

    /** The callbacks of the helper. */
    public interface a {
        void onSignInFailed();

        void onSignInSucceeded(GameHelper helper);

        void onSignOut();

        void onClosedUI();

        void onPlayServicesWillStop();
    }

    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_APPSTATE = 4;

    private static Player devicePlayer;
    private static TurnBasedMatch openedMatch;
    private static final List<GameHelper> helpers = new ArrayList<GameHelper>();

    private final int clientFlags;
    private final GoogleApiClient client = new GoogleApiClient(null);
    private a listener;
    private boolean signInWanted;

    public GameHelper(Activity activity, int clientFlags, int requestCode) {
        this.clientFlags = clientFlags;
        helpers.add(this);
    }

    public void setListener(a listener) {
        this.listener = listener;
    }

    /** The player the device signs in. */
    public static void setDevicePlayer(Player player) {
        devicePlayer = player;
    }

    /** The match the app is opened with (null for none). */
    public static void setOpenedMatch(TurnBasedMatch match) {
        openedMatch = match;
    }

    private void connect() {
        if (devicePlayer == null) {
            client.disconnect();
            listener.onSignInFailed();
        } else {
            client.connect(devicePlayer, (clientFlags & CLIENT_GAMES) != 0);
            // Sign-in completes and is reported inside this call, while the real helper connects
            // asynchronously and reports from the API client's connection callback.
            listener.onSignInSucceeded(this);
        }
    }

    /** The API client. */
    public GoogleApiClient b() {
        return client;
    }

    /** Whether signed in. */
    public boolean c() {
        return client.isConnected();
    }

    /** The user asks to sign in. */
    public void o() {
        signInWanted = true;
        connect();
    }

    /** The game signs the user out. */
    public void l() {
        signInWanted = false;
        client.disconnect();
    }

    /** The user signs out elsewhere: every helper that was signed in hears so. */
    public static void signOut() {
        for (GameHelper helper : new ArrayList<GameHelper>(helpers)) {
            if (helper.c()) {
                helper.l();
                helper.listener.onSignOut();
            }
        }
    }

    /** The match the app was opened with, or null. */
    public TurnBasedMatch j() {
        return client.isConnected() ? openedMatch : null;
    }

    /** Reconnects after the services asked for it (result 10001). */
    public void b(int response) {
        client.disconnect();
        connect();
    }

    public void onStart(Activity activity) {
        if (signInWanted && !client.isConnected()) {
            connect();
        }
    }

    public void onStop() {
        client.disconnect();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // only the silent sign-in is played here: no screen answers
    }
}
