/*
 * Robolectric tests that send the "showOnboarding" action to the Messages Cordova plugin and check
 * that it opens an OnboardingDialog on the main looper. The first test captures the plugin's
 * replies and shows that the callback is answered only after the sheet is dismissed, with a single
 * OK result. The second test calls execute from a separate thread, as the JS bridge does, and
 * checks that the sheet still appears once the main looper is idled.
 */
package com.fenrivel.base.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.fenrivel.base.fragments.OnboardingDialog;
import com.fenrivel.base.plugins.Messages;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingDialogTest {
    @Test
    public void showOnboardingShowsTheSheetAndAnswersWhenItIsDismissed() throws Exception {
        // setup() takes the activity through create, start and resume, so the Cordova interface
        // has a live activity to show the dialog on.
        AppCompatActivity game = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Messages messages = new Messages();
        // The plugin reaches the activity only through the Cordova interface; the web view and
        // preferences are passed as null.
        messages.privateInitialize("Messages", new CordovaInterfaceImpl(game), null, null);
        List<PluginResult> replies = new ArrayList<>();
        // sendPluginResult is overridden to collect replies in a list instead of sending them to a
        // web view, which is null here.
        messages.execute("showOnboarding", new JSONArray(), new CallbackContext("onboarding", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                replies.add(result);
            }
        });
        // The plugin posts the sheet to the main looper, so it is not showing until the queued
        // work runs.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof OnboardingDialog && sheet.isShowing());
        // While the sheet is open the call stays unanswered.
        assertTrue(replies.isEmpty());

        sheet.dismiss();
        // Dismissal listeners are posted as well, so the looper is idled again before counting
        // replies.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        // getStatus returns an int, so it is compared with the ordinal of OK.
        assertEquals(PluginResult.Status.OK.ordinal(), replies.get(0).getStatus());
    }

    @Test
    public void showOnboardingSentOnTheBridgeThreadShowsTheSheet() throws Exception {
        AppCompatActivity game = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Messages messages = new Messages();
        messages.privateInitialize("Messages", new CordovaInterfaceImpl(game), null, null);
        // Cordova runs execute on the thread of the JS bridge call, not on the UI thread.
        Thread bridge = new Thread(() -> {
            try {
                messages.execute("showOnboarding", new JSONArray(), new CallbackContext("onboarding", null));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // join makes sure execute has returned before the main looper is idled, so anything it
        // posted is already queued.
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof OnboardingDialog && sheet.isShowing());
    }
}
