/*
 * Drives push messages end to end under Robolectric. Each test builds an FCM-style intent and
 * hands it to firebase-messaging's broadcast processor, then creates and starts the app's
 * FirebaseMessaging service that the library asked to start, waiting until the service stops
 * itself. The tests then read posted notifications from the notification manager shadow to check
 * title, text, channel and the intent that opens the app. For a log push they instead check the
 * request that reached the local GameServer. stopServer shuts that server down after every test so
 * a launched server does not reach the next one.
 */
package com.fenrivel.utils.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.stubs.GameServer;
import com.google.firebase.messaging.FcmBroadcastProcessor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopServer() {
        GameServer.shutdown();
    }

    /** Hands the push to firebase-messaging as its receiver does; the library starts our service with it. */
    private void deliver(Intent push) throws Exception {
        // The RECEIVE action marks the intent as an FCM message for the processor.
        push.setAction("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        new FcmBroadcastProcessor(app).process(push);
        // The processor starts the service asynchronously, so the main looper is pumped until a
        // started service shows up.
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        // The service is built from the very intent the library tried to start, so the app's
        // service sees the push's extras.
        ServiceController<FirebaseMessaging> service =
                Robolectric.buildService(FirebaseMessaging.class, shadowOf(app).getNextStartedService());
        service.create().startCommand(0, 1);
        // Waiting until the service stops itself means the message has been handled before the
        // test reads notifications.
        Await.until(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void deltaDnaPushShowsItsTitleAndTextAndOpensTheAppWithItsForward() throws Exception {
        // With the deltadna origin, title and body come from the gcm.notification extras, and
        // forwardTo is expected on the intent that opens InitialActivity.
        deliver(new Intent().putExtra("origin", "deltadna").putExtra("gcm.notification.title", "Daily bonus")
                .putExtra("gcm.notification.body", "Your chips are waiting").putExtra("forwardTo", "shop"));

        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("Daily bonus", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your chips are waiting", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(InitialActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("shop", open.getStringExtra("forwardTo"));
    }

    @Test
    public void anOlderPushStillOpensWithItsOwnForward() throws Exception {
        deliver(new Intent().putExtra("alert", "Daily bonus").putExtra("forwardTo", "shop"));
        deliver(new Intent().putExtra("alert", "Tournament").putExtra("forwardTo", "lobby"));

        // Each notification's text is paired with the forwardTo of its own open intent, so two
        // pushes sharing one intent would fail the map check; toMap would throw if two texts were
        // equal.
        Map<String, String> opens = notifications().stream().collect(Collectors.toMap(
                shown -> shown.extras.getString(Notification.EXTRA_TEXT),
                shown -> shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("forwardTo")));
        assertEquals(Map.of("Daily bonus", "shop", "Tournament", "lobby"), opens);
    }

    @Test
    public void otherOriginsGoToHelpshiftOrShowOnlyInTheBackgroundWithoutToken() throws Exception {
        // The helpshift origin is expected to post on the helpshift_default_channel_id channel.
        deliver(new Intent().putExtra("origin", "helpshift").putExtra("alert", "Support replied"));
        assertEquals(1, notifications().size());
        assertEquals("helpshift_default_channel_id", notifications().get(0).getChannelId());

        // A plain push is expected to post nothing while the app is in the foreground, and again
        // when it carries a token, so the count stays at one. The static flag is cleared right
        // after so later deliveries run in the background.
        UIActivity.isForeground = true;
        deliver(new Intent().putExtra("alert", "in the foreground"));
        UIActivity.isForeground = false;
        deliver(new Intent().putExtra("alert", "with a token").putExtra("token", "t"));
        assertEquals(1, notifications().size());

        // A known channel keeps the sender's spelling; an unknown one falls back to Default.
        deliver(new Intent().putExtra("origin", "firebase").putExtra("alert", "a").putExtra("android_channel_id", "dailybonus"));
        deliver(new Intent().putExtra("alert", "b").putExtra("gcm.notification.android_channel_id", "Promo"));
        // Three notifications in all: the helpshift one plus the two channel pushes.
        assertEquals(3, notifications().size());
        assertTrue(notifications().stream().anyMatch(n -> "dailybonus".equals(n.getChannelId())));
        assertTrue(notifications().stream().anyMatch(n -> "Default".equals(n.getChannelId())));
    }

    @Test
    public void logPushUploadsTheNamedLogFilesToTheGameServer() throws Exception {
        GameServer.launch();
        // The file name carries the date that the push's dates array selects for upload.
        Files.write(new File(app.getFilesDir(), "log-2024-05-01.txt").toPath(), "opened the shop".getBytes());

        // A log push lists its dates as a JSON array in a string extra.
        deliver(new Intent().putExtra("origin", "log").putExtra("dates", "[\"2024-05-01\"]"));

        // The upload finishes off the main thread, so the test waits until the server has recorded
        // a request.
        Await.until(() -> !GameServer.requests().isEmpty());
        GameServer.Request upload = GameServer.requests().get(0);
        assertEquals("users/device/logs", upload.path);
        // The date travels in a header and the file contents in the body, and a log push is
        // expected to show no notification.
        assertEquals("2024-05-01", upload.headers.get("date"));
        assertTrue(upload.body.contains("opened the shop"));
        assertTrue(notifications().isEmpty());
    }
}
