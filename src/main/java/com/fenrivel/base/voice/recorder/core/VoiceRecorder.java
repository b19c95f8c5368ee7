/*
 * Records one voice clip at a time to a fixed file in the cache directory, times it with a
 * per-second countdown and reports state and progress to a RecorderListener. start begins the
 * recording and a fresh timer. stop or cancel end it and answer the Cordova callback: stop sends
 * the elapsed seconds and the file's data, cancel sends zero and an empty string. release cancels
 * the timer, stops the recorder and clears the listener.
 */
package com.fenrivel.base.voice.recorder.core;

import android.content.Context;

import common.core.utils.audio.AudioRecorder;
import core.base.common.content.BundleStorage;

import app.logging.LogFilesKt;

import com.fenrivel.base.voice.recorder.enums.EVoiceRecorderState;
import com.fenrivel.base.voice.recorder.listener.RecorderListener;
import com.fenrivel.utils.helpers.SecondCountDownTimer;
import com.fenrivel.vipspades.R;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class VoiceRecorder {
    private BundleStorage fileStore;
    private SecondCountDownTimer timer;
    private RecorderListener listener;
    private long maxDuration = 0L;
    /**
     * Whole seconds recorded so far, written by the timer and sent as duration by stop.
     */
    private int elapsedSeconds = 0;
    private AudioRecorder recorder;
    private String recordPath;

    public VoiceRecorder(Context context, RecorderListener listener, long maxDuration) {
        this.listener = listener;
        this.fileStore = new BundleStorage(context);
        this.maxDuration = maxDuration;

        final int samplingRate = context.getResources().getInteger(R.integer.SAMPLING_RATE);
        final int bitRate = context.getResources().getInteger(R.integer.ENCODING_BIT_RATE);

        // The file name comes from the two resource values: 44100 and 64000, for example, give
        // Records/44100_64000.m4a in the cache directory, so every recording reuses the same path.
        recordPath = context.getCacheDir().getAbsolutePath() + "/Records/" + samplingRate + "_" + bitRate + ".m4a";
        // The directory is created before the recorder is built for a path inside it.
        ensureRecordsDirectory(context);

        // maxDuration is narrowed to int for AudioRecorder while the timer keeps the long value.
        recorder = new AudioRecorder(recordPath, samplingRate, bitRate, (int)maxDuration);
    }

    public void start() {
        recorder.start();
        // Reset on each start so a previous clip's seconds never carry into the next duration.
        elapsedSeconds = 0;

        listener.onStateChanged(EVoiceRecorderState.RECORDING);

        // A timer left from an earlier start is cancelled so two timers never update
        // elapsedSeconds at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        (timer = new SecondCountDownTimer(maxDuration) {
            @Override
            public void onSecondsElapsed(int second) {
                // Progress is reported in milliseconds: second 3 is sent as 3000.
                listener.onProgress(second * 1000, maxDuration);
                elapsedSeconds = second;
            }

            @Override
            public void onFinish() {
                listener.onRecordingFinished(maxDuration);
                // count the last, not yet reported second
                elapsedSeconds++;
            }
        }).start();
    }


    public void cancel(CallbackContext callback) {
        recorder.stop();

        listener.onStateChanged(EVoiceRecorderState.IDLE);

        if (timer != null) timer.cancel();

        try {
            JSONObject response = new JSONObject();

            response.put("duration", 0);
            response.put("data", "");
            callback.success(response);
        } catch (Exception ex) {
            callback.error(ex.getLocalizedMessage());

            LogFilesKt.debugLog(this, " Stop exception " + ex.getLocalizedMessage());
        }
    }

    public void release() {
        // A recording still in progress is stopped with its timer before the listener is cleared.
        if (timer != null) timer.cancel();
        recorder.stop();
        listener = null;
    }

    public void stop(CallbackContext callback) {
        recorder.stop();
        listener.onStateChanged(EVoiceRecorderState.IDLE);

        if (timer != null) timer.cancel();

        try {
            JSONObject response = new JSONObject();

            // duration is elapsedSeconds, e.g. 4 if stopped after the fourth tick, or one more
            // than the last tick once onFinish has run.
            response.put("duration", elapsedSeconds);
            response.put("data", fileStore.readData(recordPath));
            callback.success(response);
            // The file is deleted only after success is sent; if reading fails, the catch reports
            // the error and the file stays in place.
            fileStore.delete(recordPath);
        } catch (Exception ex) {
            callback.error(ex.getLocalizedMessage());

            LogFilesKt.debugLog(this, " Stop exception " + ex.getLocalizedMessage());
        }
    }

    public void ensureRecordsDirectory(Context context) {
        // mkdir creates only the last level, which is enough here because the cache directory
        // already exists.
        File recordDirectory = new File(context.getCacheDir().getAbsoluteFile() + "/Records");

        if (!recordDirectory.exists()) {
            recordDirectory.mkdir();
            LogFilesKt.debugLog(context, "Creating directory for the voice records");
        }
    }
}
