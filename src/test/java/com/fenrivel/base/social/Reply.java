/*
 * Captures the PluginResults a CallbackContext would send back, so tests can check that a call got
 * exactly one answer. args builds the bridge's argument array, ok and error check the single
 * answer's status and parse its message, and await pumps the main looper for answers posted from
 * background work.
 */
package com.fenrivel.base.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.List;

/** A bridge callback that keeps what would go back to the web game. */
class Reply extends CallbackContext {
    final List<PluginResult> results = new ArrayList<>();

    Reply() {
        super("social", null);
    }

    static JSONArray args(String json) throws JSONException {
        // Wraps one JSON value in brackets, so args("{a:1}") yields a one-element array.
        return new JSONArray("[" + json + "]");
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        results.add(result);
    }

    Object last(PluginResult.Status status) throws JSONException {
        // Zero or several answers fail here, so a call that answers twice is caught too.
        assertEquals("one answer", 1, results.size());
        assertEquals(status.ordinal(), results.get(0).getStatus());
        return new JSONTokener(results.get(0).getMessage()).nextValue();
    }

    JSONObject ok() throws JSONException {
        return (JSONObject) last(PluginResult.Status.OK);
    }

    Object error() throws JSONException {
        return last(PluginResult.Status.ERROR);
    }

    /** Runs the main looper until an answer comes (results of background work are posted there). */
    Reply await() throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds, before failing.
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (results.isEmpty()) {
            fail("no answer");
        }
        return this;
    }
}
