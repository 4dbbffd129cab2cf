// Stand-in for the Google sign-in helper: onStart signs in, silently, the account that a test or
// the example put on the device, and fails without one. signOut() plays the user signing out.
package signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.ArrayList;
import java.util.List;

public class SignInHelper {

    public interface Listener {
        void onSignInSuccessful(GoogleSignInAccount account);

        void onSignInFailed();

        void onSignOutSuccessful();

        void onPlayServicesWillStop();
    }

    private static GoogleSignInAccount deviceAccount;
    private static final List<SignInHelper> helpers = new ArrayList<SignInHelper>();

    private Listener listener;
    private GoogleSignInAccount account;

    public SignInHelper(Activity activity, int clientFlags, int signInRequestCode, int signInResultRequestCode) {
        helpers.add(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onStart(Activity activity) {
        account = deviceAccount;
        if (account != null) {
            listener.onSignInSuccessful(account);
        } else {
            listener.onSignInFailed();
        }
    }

    public void onResume(Activity activity) {
        // a silent sign-in needs nothing on resume
    }

    public void onStop() {
        // the account stays signed in while the activity is stopped
    }

    public void onDestroy() {
        helpers.remove(this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // only the silent sign-in is played here: no screen answers
    }

    public boolean isSignedIn() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** Puts the account on the device (null takes it off). */
    public static void setDeviceAccount(GoogleSignInAccount account) {
        deviceAccount = account;
    }

    /** The user signs out: every helper that was signed in hears so. */
    public static void signOut() {
        deviceAccount = null;
        for (SignInHelper helper : new ArrayList<SignInHelper>(helpers)) {
            if (helper.account != null) {
                helper.account = null;
                helper.listener.onSignOutSuccessful();
            }
        }
    }
}
