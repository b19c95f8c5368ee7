/*
 * Robolectric test that sends a SetPushTokenRequest against the local GameServer stub and inspects
 * what the server received. It signs in a session through UserSessionManager, then fires the
 * request and polls until the callback reports a status code. The server's request log must show a
 * POST to the device token path that carries the session token in the authorization header and the
 * push token as a query parameter. The stub server is shut down after each test.
 */
package com.fenrivel.base.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.fenrivel.base.network.requests.SetPushTokenRequest;
import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.stubs.GameServer;
import com.fenrivel.utils.helpers.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {

    @After
    public void tearDown() {
        // Runs even when the test fails, so the next test can launch the server again.
        GameServer.shutdown();
    }

    @Test
    public void pushTokenIsPostedWithTheSessionToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppConfig.INSTANCE.init(app);
        GameServer.launch();
        // login takes an array holding an object with the token and the user data; "session" is
        // the token expected later in the authorization header.
        UserSessionManager.INSTANCE.login(new JSONArray().put(new JSONObject().put("token", "session")
                .put("userData", new JSONObject("{\"profile\":{\"id\":\"u1\",\"username\":{\"name\":\"a\"}},\"settings\":{\"lang\":\"en\"}}"))));

        AtomicReference<Integer> status = new AtomicReference<>();
        // The callback only records the status code; the push token travels as a query parameter
        // built with Uri.Builder.
        new SetPushTokenRequest((code, response, error) -> status.set(code), app,
                new Uri.Builder().appendQueryParameter("token", "fcm-1")).execute();
        // Polls at most 100 times, 20 ms apart, for about two seconds in all, idling the main
        // looper each round so a callback posted there can run; the loop stops as soon as a status
        // is set.
        for (int i = 0; i < 100 && status.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Integer.valueOf(200), status.get());
        // The first request the stub recorded is the push token call.
        GameServer.Request request = GameServer.requests().get(0);
        assertEquals("POST", request.method);
        assertEquals("users/device/token", request.path);
        assertEquals("session", request.headers.get("authorization"));
        assertEquals("fcm-1", request.query.get("token"));
    }
}
