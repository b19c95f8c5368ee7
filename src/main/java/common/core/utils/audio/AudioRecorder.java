package common.core.utils.audio;

import android.media.MediaRecorder;

import app.logging.LogFilesKt;

import java.io.IOException;

/**
 * Records the microphone as AAC in an MPEG-4 file at path, stopping by itself after maxDuration
 * milliseconds.
 */
public class AudioRecorder {
    private final String path;
    private final int sampleRate;
    private final int bitRate;
    private final int maxDuration;
    private MediaRecorder recorder;

    public AudioRecorder(String path, int sampleRate, int bitRate, int maxDuration) {
        this.path = path;
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.maxDuration = maxDuration;
    }

    /**
     * MediaRecorder enforces this order: output format before encoder, output file before prepare,
     * prepare before start.
     */
    public void start() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setAudioSamplingRate(sampleRate);
            recorder.setAudioEncodingBitRate(bitRate);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setMaxDuration(maxDuration);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            recorder = null;
            LogFilesKt.debugLog(this, "AudioRecorder start exception " + e.getMessage());
        }
    }

    /**
     * Stops and releases a started recorder; the file stays at path.
     */
    public void stop() {
        if (recorder != null) {
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }
}
