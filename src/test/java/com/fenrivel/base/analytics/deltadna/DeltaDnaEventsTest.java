/*
 * Checks the analytics events sent to DeltaDNA and the calls made to the game server, both
 * observed as HTTP requests that GameServer records. The request helper waits until a matching
 * recorded request exists and returns the first one, and event narrows that to posts to the
 * DeltaDNA collect path whose body names the event. One test drives the game's user login through
 * a GameHost, and the other logs in through UserSessionManager and opens a notification twice.
 * GameServer is shut down after each test so that recorded requests do not carry over.
 */
package com.fenrivel.base.analytics.deltadna;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.start.GameHost;
import com.fenrivel.stubs.GameServer;
import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.NativeConfig;
import com.fenrivel.utils.notifications.Await;
import com.fenrivel.utils.notifications.NotificationHelper;

import java.net.URL;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeltaDnaEventsTest {

    /**
     * The login payload as the game sends it: a one-element array holding the session token, the
     * profile, and the analytics user and session ids that the DeltaDNA event must echo.
     */
    private static final String USER = "[{\"token\":\"session-token\",\"userData\":{\"profile\":{\"id\":\"u-7\","
            + "\"username\":{\"name\":\"ann\"}},\"analytics\":{\"userId\":\"u-7\",\"sessionId\":\"s-9\"},"
            + "\"settings\":{\"lang\":\"en\"}}}]";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        GameServer.shutdown();
    }

    private static GameServer.Request request(Predicate<GameServer.Request> wanted) throws Exception {
        // Requests go out asynchronously, so the helper waits first and then returns the earliest
        // matching request.
        Await.until(() -> GameServer.requests().stream().anyMatch(wanted));
        return GameServer.requests().stream().filter(wanted).findFirst().get();
    }

    /** A DeltaDNA event as the collect address (collect URL / environment key) got it. */
    private static JSONObject event(String name) throws Exception {
        NativeConfig config = NativeConfig.getInstance();
        // The collect URL plus the env key gives the request path, and substring(1) drops the
        // leading slash that getPath returns so the value compares with the recorded paths.
        String path = new URL(config.getDeltaDnaCollectionUrl() + "/" + config.getDeltaDnaEnvKey()).getPath().substring(1);
        // Matching the quoted name rather than the bare word keeps one event name from matching
        // inside another.
        return new JSONObject(request(r -> r.path.equals(path) && r.body.contains("\"" + name + "\"")).body);
    }

    @Test
    public void theGamesLoginSendsThePushTokenToTheGameServerAndDeltaDna() throws Exception {
        GameHost host = GameHost.start(null);
        try {
            AppConfig.INSTANCE.setFirebaseToken("fcm-token-1");
            host.exec("user", USER);

            GameServer.Request server = request(r -> r.path.equals("users/device/token"));
            assertEquals("POST", server.method);
            // The token set just before login reaches the server as the pushToken query parameter,
            // and the session token goes in the authorization header unchanged.
            assertEquals("fcm-token-1", server.query.get("pushToken"));
            assertEquals("session-token", server.headers.get("authorization"));

            JSONObject event = event("notificationServices");
            assertEquals("u-7", event.getString("userID"));
            assertEquals("s-9", event.getString("sessionID"));
            assertEquals("fcm-token-1", event.getJSONObject("eventParams").getString("androidRegistrationID"));
            assertEquals(DeltaPlatform.PLATFORM, event.getJSONObject("eventParams").getString("platform"));
        } finally {
            host.close();
        }
    }

    @Test
    public void notificationOpenedCarriesTheCampaignFromANumericLaunchTerm() throws Exception {
        GameServer.launch();
        UserSessionManager.INSTANCE.login(new JSONArray(USER));
        // A term that is not a number must send nothing: the final count of one request in total
        // covers the login, both opens and the event.
        LaunchParameters.Companion.setTerm("not a number");
        new NotificationHelper(app).trackNotificationOpened();
        LaunchParameters.Companion.setTerm("4521");
        new NotificationHelper(app).trackNotificationOpened();

        // The term string "4521" arrives parsed as the integer campaignId.
        assertEquals(4521, event("notificationOpened").getJSONObject("eventParams").getInt("campaignId"));
        assertEquals(1, GameServer.requests().size());
    }
}
