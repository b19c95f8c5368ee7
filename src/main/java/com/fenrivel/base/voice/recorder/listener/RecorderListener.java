/*
 * Callbacks through which VoiceRecorder reports state changes, per-second progress and the end of
 * the maximum duration.
 */
package com.fenrivel.base.voice.recorder.listener;

import com.fenrivel.base.voice.recorder.enums.EVoiceRecorderState;

public interface RecorderListener {
    void onRecordingFinished(long maxDuration);

    void onStateChanged(EVoiceRecorderState state);

    void onProgress(long progressTimeMillis, long maxDuration);
}
