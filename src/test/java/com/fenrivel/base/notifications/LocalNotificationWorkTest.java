/*
 * Robolectric tests of local notifications scheduled through WorkManager by the game's
 * "localNotification" bridge action. Setup names the process and installs a WorkManager instance
 * by hand, then starts a GameHost that each test drives with exec and closes afterwards. One test
 * schedules two notifications, stops the game screen and advances the main looper until both are
 * posted. It then checks their title, text and the InitialActivity intent that carries forwardTo
 * and data. The other test checks that "set" enqueues work tagged with the notification id and
 * that "remove" cancels it.
 */
package com.fenrivel.base.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.start.GameHost;
import com.fenrivel.utils.notifications.Await;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationWorkTest {

    /**
     * Robolectric's application for this test, used for system services and WorkManager lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Started fresh before each test and closed after it.
     */
    private GameHost host;

    @Before
    public void startGame() throws Exception {
        // On a device WorkManager's start-up provider in the manifest starts it in the app's own
        // process; Robolectric names no process and runs no providers, so the test does both.
        ShadowApplication.setProcessName(app.getPackageName());
        app.getApplicationInfo().processName = app.getPackageName();
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate makes WorkManager.getInstance return this instance for the rest of the test.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        host = GameHost.start(null);
    }

    @After
    public void closeGame() {
        host.close();
    }

    private void send(String action) throws Exception {
        // Defaults to the "daily" notification that forwards to "wheel".
        send(action, "daily", "wheel");
    }

    private void send(String action, String id, String forwardTo) throws Exception {
        // The JSON is built by concatenation with no escaping, so id, action and forwardTo must be
        // plain words; every notification is due 1500 ms after scheduling and carries the data
        // {"chips":500}.
        host.exec("localNotification", "[{\"action\":\"" + action + "\",\"notificationData\":{\"id\":\"" + id + "\","
                + "\"showAfterMilliseconds\":1500,\"text\":\"Spin the wheel\",\"title\":\"Bonus\","
                + "\"forwardTo\":\"" + forwardTo + "\",\"data\":{\"chips\":500}}}]");
    }

    private WorkInfo.State state() throws Exception {
        // The work is tagged with the notification id; get() blocks on the future and the first
        // matching WorkInfo is read.
        return WorkManager.getInstance(app).getWorkInfosByTag("daily").get().get(0).getState();
    }

    @Test
    public void setRunsTheWorkerThatPostsTheNotificationOnceThePlayerHasLeft() throws Exception {
        send("set");
        // A second id checks that two schedules live side by side.
        send("set", "weekly", "shop");
        ActivityController<UIActivity> screen = host.screen;
        // Pausing and stopping the screen puts the game in the background before the work is due.
        screen.pause().stop();
        // The test keeps the controller and destroys it itself in the finally block.
        host.screen = null;
        try {
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            Await.until(() -> {
                // Each check advances the main looper clock by one second, so the 1500 ms delay is
                // passed by the second round.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Notifications are looked up by tag, which is the notification id, and id 0.
                return shadowOf(manager).getNotification("daily", 0) != null && shadowOf(manager).getNotification("weekly", 0) != null;
            });

            Notification shown = shadowOf(manager).getNotification("daily", 0);
            assertEquals("Bonus", shown.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Spin the wheel", shown.extras.getString(Notification.EXTRA_TEXT));
            // The PendingIntent's shadow gives back the intent it was created with.
            Intent open = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(InitialActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("wheel", open.getStringExtra("forwardTo"));
            // The data object arrives as a JSON string extra.
            assertEquals("{\"chips\":500}", open.getStringExtra("data"));
            // Each notification opens with its own extras
            assertEquals("shop", shadowOf(shadowOf(manager).getNotification("weekly", 0).contentIntent).getSavedIntent().getStringExtra("forwardTo"));
        } finally {
            screen.destroy();
        }
    }

    @Test
    public void removeCancelsTheScheduledWork() throws Exception {
        send("set");
        // "set" leaves the work waiting for its delay.
        Await.until(() -> state() == WorkInfo.State.ENQUEUED);

        send("remove");
        // "remove" with the same id cancels the work under that tag.
        Await.until(() -> state() == WorkInfo.State.CANCELLED);
    }
}
