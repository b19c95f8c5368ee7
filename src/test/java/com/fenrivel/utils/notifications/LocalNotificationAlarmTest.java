/*
 * Checks local notification scheduling against Robolectric's alarm manager shadow. Pausing the
 * game screen schedules alarms from the local_notification raw config. Firing one posts a
 * notification whose text comes from that config and opens InitialActivity, and resuming the
 * screen cancels the alarms. A second test feeds NotificationHelper a small JSON config directly
 * and matches each alarm's delay in days to the message it carries.
 */
package com.fenrivel.utils.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.fenrivel.base.activities.InitialActivity;
import com.fenrivel.start.GameHost;
import com.fenrivel.vipspades.R;

import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void leavingTheGameSetsTheConfiguredAlarmsThatFireAndReturningCancelsThem() throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole raw
        // config as one string for the text lookup below.
        String config = new Scanner(app.getResources().openRawResource(R.raw.local_notification)).useDelimiter("\\A").next();
        GameHost host = GameHost.start(null);
        try {
            host.screen.pause();
            assertEquals(2, alarms().size());

            // Sending the alarm's PendingIntent and then idling the main looper delivers it, so
            // the notification is posted before it is read.
            alarms().get(0).operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
            assertEquals(1, shown.size());
            // The text is searched with quotes around it, so it must match a whole JSON string in
            // the config.
            assertTrue(config.contains("\"" + shown.get(0).extras.getString(Notification.EXTRA_TEXT) + "\""));
            assertEquals(InitialActivity.class.getName(),
                    shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

            host.screen.resume();
            assertTrue(alarms().isEmpty());
        } finally {
            host.close();
        }
    }

    @Test
    public void oneAlarmPerDayCarryingAMessageOfThatDay() throws Exception {
        // Keys are day offsets mapped to candidate messages per language: day 1 has two candidates
        // and day 200 has one, and one alarm is expected per day.
        new NotificationHelper(app).scheduleFromJson(
                new JSONObject("{\"en\":{\"1\":[\"a\",\"b\"],\"200\":[\"late\"]}}"), "en");

        assertEquals(2, alarms().size());
        long now = SystemClock.elapsedRealtime();
        for (ScheduledAlarm alarm : alarms()) {
            String alert = shadowOf(alarm.operation).getSavedIntent().getStringExtra("alert");
            // The added second absorbs the time elapsed since scheduling. A trigger just under 200
            // days away would otherwise floor to 199 in toDays; with the second added it gives
            // 200.
            long days = TimeUnit.MILLISECONDS.toDays(alarm.triggerAtTime - now + 1000);
            assertTrue(alert, days == 200 ? alert.equals("late") : days == 1 && (alert.equals("a") || alert.equals("b")));
        }
    }
}
