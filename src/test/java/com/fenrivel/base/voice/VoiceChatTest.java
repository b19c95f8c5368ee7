/*
 * Drives the voice chat end to end under Robolectric. Each test builds a JSON "vivox" message and
 * passes it to VoiceChatMessageHandler with one VoiceChatManager. The test then reads back the
 * JavaScript that the manager sends to a proxied CordovaWebView. setUp launches the local
 * GameServer, grants the microphone and logs in user 42 with token t1 before the manager is built.
 * Assertions check three things: the document events fired, the state the VivoxClient reaches
 * (read by reflection), and the authorize requests the server recorded. The last test calls the
 * state machine's consumeEvent directly, with no server or handler involved.
 */
package com.fenrivel.base.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.messages.VoiceChatMessageHandler;
import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.base.voice.chat.VivoxClient;
import com.fenrivel.base.voice.chat.VivoxNativeCaller;
import com.fenrivel.base.voice.chat.VoiceChatManager;
import com.fenrivel.base.voice.chat.statemachine.*;
import com.fenrivel.stubs.GameServer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import rebus.permissionutils.PermissionManager;

/** JS "vivox" messages through VoiceChatMessageHandler, answered by the Vivox stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VoiceChatTest {
    /**
     * Copy-on-write because await removes matched entries while iterating; iteration runs over a
     * snapshot, so no ConcurrentModificationException is thrown.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    private CordovaWebView webView;
    private VoiceChatManager manager;

    @Before
    public void setUp() throws Exception {
        GameServer.launch();
        // The proxy implements only CordovaWebView and answers every call with null, so
        // sendJavascript's argument is the only thing kept.
        webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CordovaWebView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendJavascript")) events.add((String) args[0]);
                    return null;
                });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted up front so joins go straight through; the permission test revokes it again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Supplies user id 42 and token t1, which the tests later expect as the own participant id
        // and as the authorization header.
        UserSessionManager.INSTANCE.login(new JSONArray("[{\"token\":\"t1\",\"userData\":{\"profile\":{\"id\":\"42\"},\"settings\":{\"lang\":\"en\"}}}]"));
        UIActivity.isForeground = true;
        manager = new VoiceChatManager(activity, activity, webView);
    }

    @After
    public void tearDown() {
        new VivoxNativeCaller().uninitialize();
        GameServer.shutdown();
    }

    /**
     * args is put in as a JSON string, not an object; a null args leaves the key out, as the leave
     * message does.
     */
    private void send(String action, String args) throws Exception {
        JSONObject message = new JSONObject().put("action", action);
        if (args != null) message.put("args", args);
        new VoiceChatMessageHandler(activity, new CallbackContext("vivox", webView), new JSONArray().put(message))
                .handleAction(manager);
    }

    /** The argument of the named document event, once fired (token requests run in the background). */
    private JSONObject await(String event) throws Exception {
        // The event argument is whatever follows this prefix up to the final character, e.g.
        // "...fireDocumentEvent('vivoxError',{\"code\":1})" yields {"code":1}.
        String prefix = "window.cordova.fireDocumentEvent('" + event + "',";
        // Gives up after 200 rounds, each idling the main looper 100 ms and sleeping 25 ms of real
        // time so other threads can post their results.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String js : events) {
                if (js.startsWith(prefix)) {
                    // Consuming the match lets a second await of the same name find the next one,
                    // as the first test does with two vivoxParticipantAdded events (42, then 7).
                    events.remove(js);
                    return new JSONObject(js.substring(prefix.length(), js.length() - 1));
                }
            }
            Thread.sleep(25);
        }
        // fail throws, so the null return is never reached; the message lists the events still
        // unconsumed.
        fail("no " + event + " in " + events);
        return null;
    }

    /**
     * A missing query parameter renders as "null", so a login request becomes "login:null:null".
     */
    private List<String> tokenActions() {
        return GameServer.requests().stream().filter(r -> r.path.equals("chat/game/voice/authorize"))
                .map(r -> r.query.get("action") + ":" + r.query.get("channel") + ":" + r.query.get("targetUserId"))
                .collect(Collectors.toList());
    }

    private VivoxClient client() throws Exception {
        // Reads the manager's private vivoxClient field by name, so renaming that field breaks
        // these tests.
        Field field = VoiceChatManager.class.getDeclaredField("vivoxClient");
        field.setAccessible(true);
        return (VivoxClient) field.get(manager);
    }

    @Test
    public void joinRunsToJoinedAndParticipantEventsReachTheWebView() throws Exception {
        send("join", "{\"channel\":\"room1\",\"muted\":false}");

        await("vivoxParticipantJoined");
        assertTrue(client().getCurrentState() instanceof JoinedState);
        // The login token is requested before the join token, and only these two requests were
        // made.
        assertEquals(List.of("login:null:null", "join:room1:null"), tokenActions());
        assertEquals("t1", GameServer.requests().get(0).headers.get("authorization"));
        JSONObject self = await("vivoxParticipantAdded");
        assertEquals("42", self.getString("id"));
        // micEnabled is true because the join was sent with muted false.
        assertTrue(self.getBoolean("micEnabled"));

        // A user who was not yet in the channel and starts speaking must produce both an added
        // event and a speaking event with id 7.
        VivoxNativeCaller.speak("7");
        assertEquals("7", await("vivoxParticipantAdded").getString("id"));
        assertEquals("7", await("vivoxParticipantSpeaking").getString("id"));
    }

    @Test
    public void leaveUnwindsToInitialized() throws Exception {
        send("join", "{\"channel\":\"room1\",\"muted\":false}");
        await("vivoxParticipantJoined");

        send("leave", null);

        await("vivoxParticipantLeft");
        VivoxClient client = client();
        assertTrue(client.getCurrentState() instanceof InitializedState);
        // Unwinding must clear all three flags, not just the state.
        assertFalse(client.getJoined() || client.getLoggedIn() || client.getConnected());
    }

    @Test
    public void aFailedJoinLogsOutOnceAndDisconnects() throws Exception {
        // A channel name containing a space leads to vivoxError code 1; login and connection must
        // then unwind back to InitializedState.
        send("join", "{\"channel\":\"room 1\",\"muted\":false}");

        assertEquals(1, await("vivoxError").getInt("code"));
        VivoxClient client = client();
        assertTrue(client.getCurrentState() instanceof InitializedState);
        assertFalse(client.getLoggedIn() || client.getConnected());
    }

    @Test
    public void muteKickAndTogglesFireTheirEvents() throws Exception {
        send("join", "{\"channel\":\"room1\",\"muted\":false}");
        await("vivoxParticipantJoined");
        VivoxNativeCaller.speak("7");
        await("vivoxParticipantSpeaking");

        send("mute", "{\"id\":\"7\",\"muted\":true,\"moderator\":true}");
        JSONObject muted = await("vivoxParticipantMuted");
        assertEquals("7", muted.getString("id"));
        assertTrue(muted.getBoolean("muted"));
        send("kick", "{\"id\":\"7\"}");
        assertEquals("kicked", await("vivoxParticipantRemoved").getString("reason"));
        send("toggleMic", "{\"enabled\":false}");
        assertFalse(await("vivoxLocalMicToggled").getBoolean("enabled"));
        send("toggleSound", "{\"enabled\":true}");
        assertTrue(await("vivoxLocalSoundToggled").getBoolean("enabled"));
        // subList(2, 4) skips the login and join requests; the kick request carries no channel, so
        // it renders as null.
        assertEquals(List.of("mute:room1:7", "kick:null:7"), tokenActions().subList(2, 4));
    }

    @Test
    public void badArgumentsFireVivoxErrorWithTheirCode() throws Exception {
        // Each row holds an action, arguments missing a required field, and the expected error
        // code. For example, a join without a channel gives 6. No join happens first.
        String[][] cases = {{"join", "{\"muted\":false}", "6"}, {"mute", "{\"id\":\"7\"}", "7"}, {"kick", "{}", "8"},
                {"toggleMic", "{}", "9"}, {"toggleSound", "{}", "10"}};
        for (String[] call : cases) {
            send(call[0], call[1]);
            // The action name serves as the assertion message, so a failure names its row.
            assertEquals(call[0], Integer.parseInt(call[2]), await("vivoxError").getInt("code"));
        }
    }

    @Test
    public void micPermissionIsAskedAndDenialFiresJoinFailed() throws Exception {
        // Revoked so that the join must ask for the microphone.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        String[] microphone = {Manifest.permission.RECORD_AUDIO};

        send("join", "{\"channel\":\"room1\",\"muted\":false}");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 100 is handed to PermissionManager as denied, which must end as error code
        // 1 with the client back in InitializedState.
        PermissionManager.handleResult(activity, 100, microphone, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, await("vivoxError").getInt("code"));
        assertTrue(client().getCurrentState() instanceof InitializedState);

        send("join", "{\"channel\":\"room1\",\"muted\":false}");
        // Granted both in the shadow and in the result array, so checks made after the callback
        // see the permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionManager.handleResult(activity, 100, microphone, new int[]{PackageManager.PERMISSION_GRANTED});
        await("vivoxParticipantJoined");
    }

    @Test
    public void ownUserSpeakingInAMutedJoinIsMutedByModerator() throws Exception {
        // A muted join uses the join_muted token action instead of join.
        send("join", "{\"channel\":\"room1\",\"muted\":true}");
        await("vivoxParticipantJoined");

        // The own user (42) speaking in a muted join triggers a mute with reason "moderator" and a
        // third authorize request targeting 42.
        VivoxNativeCaller.speak("42");

        JSONObject muted = await("vivoxParticipantMuted");
        assertEquals("42", muted.getString("id"));
        assertEquals("moderator", muted.getString("reason"));
        assertEquals(List.of("login:null:null", "join_muted:room1:null", "mute:room1:42"), tokenActions());
    }

    @Test
    public void leaveStepsBackOneStageAndUnexpectedEventsDesync() {
        // Leave steps back one stage from both settled and in-progress states, and
        // InitializedState absorbs it. IdleState, or an event the state does not expect (Join
        // while LoggingIn), gives DesyncState. DesyncState stays put on Leave but moves to
        // LoggedInState on LoggedInSuccess.
        assertTrue(new JoinedState().consumeEvent(new VivoxEvent.Leave()) instanceof LoggedInState);
        assertTrue(new JoiningState().consumeEvent(new VivoxEvent.Leave()) instanceof LoggedInState);
        assertTrue(new LoggedInState().consumeEvent(new VivoxEvent.Leave()) instanceof ConnectedState);
        assertTrue(new LoggingInState().consumeEvent(new VivoxEvent.Leave()) instanceof ConnectedState);
        assertTrue(new ConnectedState().consumeEvent(new VivoxEvent.Leave()) instanceof InitializedState);
        assertTrue(new InitializedState().consumeEvent(new VivoxEvent.Leave()) instanceof InitializedState);
        assertTrue(new IdleState().consumeEvent(new VivoxEvent.Leave()) instanceof DesyncState);
        assertTrue(new LoggingInState().consumeEvent(new VivoxEvent.Join()) instanceof DesyncState);
        assertTrue(new DesyncState().consumeEvent(new VivoxEvent.Leave()) instanceof DesyncState);
        assertTrue(new DesyncState().consumeEvent(new VivoxEvent.LoggedInSuccess()) instanceof LoggedInState);
    }
}
