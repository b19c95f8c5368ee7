/*
 * Checks three helpers used around the Cordova web view: CordovaEventBridge turning an event into
 * a script for the view, DialogHelper showing a dialog and running its action, and StoreOpener's
 * target when no store app handles the request.
 */
package com.fenrivel.base.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.fenrivel.utils.helpers.DialogHelper;
import com.fenrivel.utils.helpers.StoreOpener;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BridgeAndDialogTest {

    @Test
    public void eventsReachTheDocumentWithTheirData() throws Exception {
        List<String> scripts = new ArrayList<>();
        // A dynamic proxy implements CordovaWebView and records each sendJavascript argument in
        // order, while every other method returns null, so only script sending is observed.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendJavascript")) scripts.add((String) args[0]);
                    return null;
                });

        // A null data argument yields a call with the event name only, and a JSONObject is
        // appended after a comma as its JSON text.
        CordovaEventBridge.fireEvent(webView, WindowEvent.BackButtonPressed, null);
        CordovaEventBridge.fireEvent(webView, WindowEvent.vivoxError, new JSONObject().put("code", 3));

        assertEquals("window.cordova.fireDocumentEvent('BackButtonPressed')", scripts.get(0));
        assertEquals("window.cordova.fireDocumentEvent('vivoxError',{\"code\":3})", scripts.get(1));
    }

    @Test
    public void dialogRunsItsActionAndIsNotShownTwice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean retried = new AtomicBoolean();

        // The final flag decides whether this call shows anything: true leaves no dialog, and
        // false below shows one.
        DialogHelper.showDialog("Title", "Message", "Retry", () -> retried.set(true), null, null, activity, true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        DialogHelper.showDialog("Title", "Message", "Retry", () -> retried.set(true), null, null, activity, false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(retried.get());
    }

    @Test
    public void storeOpensTheWebPageWithoutAStoreApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StoreOpener.INSTANCE.openStore(activity);
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back; its data is the web store page for this package.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.fenrivel.vipspades", started.getDataString());
    }
}
