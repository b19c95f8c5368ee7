/*
 * Drives the "google" bridge message through Messages on a Robolectric activity and feeds the
 * sign-in screen's result back into the GoogleSignIn singleton. setUp prepares that singleton on
 * each fresh activity, then connects and signs out, so no account carries over from an earlier
 * test. A login call starts an activity for result with request code 2001 and stays unanswered
 * until onActivityResult delivers a result under that code; the Reply then holds exactly one
 * answer.
 */
package com.fenrivel.base.social;

import static com.fenrivel.base.social.Reply.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivel.base.plugins.Messages;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.apache.cordova.CordovaInterfaceImpl;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    private AppCompatActivity activity;
    /**
     * The plugin under test; privateInitialize in setUp wires it to the activity before any
     * execute call.
     */
    private final Messages messages = new Messages();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        messages.privateInitialize("Messages", new CordovaInterfaceImpl(activity), null, null);
        // As the game screen does when it starts
        GoogleSignIn.instance.setup(activity);
        GoogleSignIn.instance.connect();
        // Signing out after connecting clears any account a previous test left in the shared
        // instance.
        GoogleSignIn.instance.signOut();
    }

    /**
     * Wraps the action in the one-element argument array that execute expects, e.g. "login"
     * becomes [{action:'login'}].
     */
    private Reply google(String action) throws Exception {
        Reply reply = new Reply();
        messages.execute("google", args("{action:'" + action + "'}"), reply);
        return reply;
    }

    /**
     * First checks that the previous call really launched the sign-in screen with code 2001, then
     * returns the result under the same code; the intent carries either an account or a status.
     */
    private void signInScreenReturns(Intent result) {
        assertEquals(2001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        GoogleSignIn.instance.onActivityResult(2001, result);
    }

    @Test
    public void loginAnswersTheAccountThenGetIdIsSignInAndSignOutFollowIt() throws Exception {
        Reply login = google("login");
        signInScreenReturns(new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_ACCOUNT,
                new GoogleSignInAccount("g-7", "id-token", Uri.parse("https://photos.example/g-7.png"))));
        JSONObject account = login.ok();
        assertEquals("id-token", account.getString("accessToken"));
        assertEquals("g-7", account.getString("googleId"));
        assertEquals("https://photos.example/g-7.png", account.getString("googleAvatar"));

        assertEquals("g-7", google("getId").ok().getString("userId"));
        assertTrue(google("isSignIn").ok().getBoolean("signedIn"));
        google("signOut");
        // After signOut the stored id is gone, so getId answers an error string instead of an
        // object.
        assertEquals("Google User ID is empty", google("getId").error());
        assertFalse(google("isSignIn").ok().getBoolean("signedIn"));
    }

    @Test
    public void cancelledSignInAnswersAnErrorAndAnInternalErrorRetriesTheSignIn() throws Exception {
        Reply cancelled = google("login");
        // 12501: GoogleSignInStatusCodes.SIGN_IN_CANCELLED
        signInScreenReturns(new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_STATUS, new Status(12501)));
        assertEquals("User cancelled login", cancelled.error());

        // An internal error status does not answer the call: the next assertion finds a new
        // sign-in screen launched with code 2001, and the reply stays empty.
        Reply retried = google("login");
        signInScreenReturns(new Intent().putExtra(GoogleSignInApi.EXTRA_SIGN_IN_STATUS,
                new Status(CommonStatusCodes.INTERNAL_ERROR)));
        assertEquals(2001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertTrue(retried.results.isEmpty());

        // "connect" is not accepted through the bridge, and answering it launches no sign-in
        // screen.
        assertEquals("Unknown Google action", google("connect").error());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
