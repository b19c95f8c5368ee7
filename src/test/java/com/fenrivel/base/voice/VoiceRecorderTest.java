/*
 * Drives the voice recorder UI through VoiceRecorderMessageHandler. handle wraps a JSON action in
 * an array with a CallbackContext that collects PluginResults instead of sending them. The
 * recorder's views are looked up in a FrameLayout whose child is a plain View passed as the web
 * view. Recording time passes only by idling the main looper. speak also writes fixed bytes to the
 * recorder's output file, so a send answers with known duration and data. One test uses
 * VoiceRecorder directly to check that release stops progress callbacks.
 */
package com.fenrivel.base.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.messages.VoiceRecorderMessageHandler;
import com.fenrivel.base.voice.recorder.core.VoiceRecorder;
import com.fenrivel.base.voice.recorder.enums.EVoiceRecorderState;
import com.fenrivel.base.voice.recorder.listener.RecorderListener;
import com.fenrivel.base.voice.ui.VoiceRecorderManager;
import com.fenrivel.vipspades.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** JS "voiceRecorder" messages through VoiceRecorderMessageHandler on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecorderTest {
    /**
     * These bytes must come back unchanged after the base64 round trip in a send answer.
     */
    private static final byte[] AUDIO = {0, 1, 2, 3, 4, 5, 6, 7};
    private final List<PluginResult> results = new ArrayList<>();
    private UIActivity activity;
    private FrameLayout screen;
    private View webView;
    private VoiceRecorderManager manager;

    @Before
    public void setUp() {
        // The activity is only created; its lifecycle is not driven.
        activity = Robolectric.buildActivity(UIActivity.class).get();
        screen = new FrameLayout(activity);
        webView = new View(activity);
        screen.addView(webView);
        // Both callbacks are no-ops, since only the views and the answers are checked.
        manager = new VoiceRecorderManager(activity, (view, offset, gravity) -> { }, enabled -> { });
    }

    private void handle(String message) throws Exception {
        // The web view is null; overriding sendPluginResult keeps each result in results instead
        // of delivering it.
        CallbackContext callback = new CallbackContext("voiceRecorder", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
        new VoiceRecorderMessageHandler(activity, callback, new JSONArray("[" + message + "]")).handleAction(manager, webView);
    }

    private void grant() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Stands in for the microphone: what the recorder wrote to its file, then seconds pass. */
    private void speak(int seconds) throws Exception {
        // Writing to the recorder's output path in the cache dir replaces whatever recording
        // produced, so the answer's data is exactly AUDIO.
        File file = new File(activity.getCacheDir(), "Records/44100_64000.m4a");
        Files.write(file.toPath(), AUDIO);
        // The extra 500 ms moves past the last whole second, e.g. speak(65) idles 65 500 ms and
        // the manual send reports duration 65.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seconds * 1000L + 500));
    }

    private JSONObject answer() throws Exception {
        // Exactly one answer is expected; removing it leaves results empty for the next check.
        assertEquals(1, results.size());
        // getStatus returns an int, hence the comparison with the ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
        return new JSONObject(results.remove(0).getMessage());
    }

    private void click(int id) {
        // Fails clearly when the view is absent instead of throwing on performClick.
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    @Test
    public void manualShowRecordsAndSendAnswersDurationAndData() throws Exception {
        grant();
        // A manual show records only after ivRecord is clicked; the auto show below starts
        // recording with no click.
        handle("{\"action\":\"show\",\"type\":\"manual\",\"durationLimitSeconds\":90}");
        click(R.id.ivRecord);
        speak(65);

        click(R.id.ivSend);

        JSONObject sent = answer();
        assertEquals(65, sent.getInt("duration"));
        assertArrayEquals(AUDIO, Base64.decode(sent.getString("data"), Base64.DEFAULT));
        // After sending, the manual UI is gone and the recording file is deleted.
        assertNull(screen.findViewById(R.id.ivSend));
        assertFalse(new File(activity.getCacheDir(), "Records/44100_64000.m4a").exists());
    }

    @Test
    public void autoShowRecordsAndSendAnswersDurationAndData() throws Exception {
        grant();
        handle("{\"action\":\"show\",\"type\":\"auto\",\"durationLimitSeconds\":30}");
        speak(3);

        click(R.id.inGameIvSend);

        JSONObject sent = answer();
        assertEquals(3, sent.getInt("duration"));
        assertArrayEquals(AUDIO, Base64.decode(sent.getString("data"), Base64.DEFAULT));
        assertNull(screen.findViewById(R.id.inGameIvSend));
    }

    @Test
    public void releaseDuringARecordingStopsItsTimer() throws Exception {
        grant();
        List<Long> progress = new ArrayList<>();
        // Progress times and finished durations go into one list, since only its size is compared.
        VoiceRecorder session = new VoiceRecorder(activity, new RecorderListener() {
            public void onRecordingFinished(long maxDuration) { progress.add(maxDuration); }
            public void onStateChanged(EVoiceRecorderState state) { }
            public void onProgress(long progressTimeMillis, long maxDuration) { progress.add(progressTimeMillis); }
        }, 30000);
        session.start();
        speak(2);

        // The count taken right after release must not grow during the next 3 s of looper time.
        session.release();
        int reported = progress.size();
        speak(3);

        assertEquals(reported, progress.size());
    }

    @Test
    public void discardAndHideAnswerAsTheCodeSays() throws Exception {
        grant();
        handle("{\"action\":\"show\",\"type\":\"manual\",\"durationLimitSeconds\":30}");
        click(R.id.ivRecord);
        // Discarding a manual recording sends no answer at all.
        click(R.id.ivDiscard);
        assertTrue(results.isEmpty());

        // hide answers duration 0 with empty data and removes the manual UI.
        handle("{\"action\":\"hide\",\"type\":\"manual\"}");
        JSONObject hidden = answer();
        assertEquals(0, hidden.getInt("duration"));
        assertEquals("", hidden.getString("data"));
        assertNull(screen.findViewById(R.id.ivRecord));

        handle("{\"action\":\"show\",\"type\":\"auto\",\"durationLimitSeconds\":30}");
        speak(2);
        click(R.id.inGameIvDiscard);
        // Discarding in auto mode, unlike manual, answers with empty data.
        assertEquals("", answer().getString("data"));
    }

    @Test
    public void withoutPermissionShowAsksAndGrantResumesRecording() throws Exception {
        // Without permissions, show asks for RECORD_AUDIO alone with request code 2 and adds no
        // send view.
        handle("{\"action\":\"show\",\"type\":\"auto\",\"durationLimitSeconds\":30}");

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(screen.findViewById(R.id.inGameIvSend));

        grant();
        // After granting, recording is started by calling the manager directly.
        manager.startRecording(webView);
        speak(1);
        click(R.id.inGameIvSend);
        assertEquals(1, answer().getInt("duration"));
    }
}
