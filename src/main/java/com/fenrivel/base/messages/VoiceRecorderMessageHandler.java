/*
 * Opens or closes the voice recording panel for a Cordova request. It first sets the recorder's
 * voice type from an optional "type" field, then either opens the panel with a duration limit or
 * sends the recording. Results and errors go back through the same CallbackContext.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.view.View;

import app.logging.LogFilesKt;

import com.fenrivel.base.voice.ui.VoiceRecorderManager;
import com.fenrivel.base.voice.recorder.enums.EVoiceTypes;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class VoiceRecorderMessageHandler {

    private Activity activity;
    private JSONArray args;
    private CallbackContext callbackContext;

    public VoiceRecorderMessageHandler(Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    public void handleAction(VoiceRecorderManager voiceRecorderManager, View view) {
        try {
            String action = args.getJSONObject(0).getString("action");

            LogFilesKt.logActivityMessage(activity, "VoiceRecorderMessage -> " + action, false);

            // Both optional fields default when absent: type to "", and the duration limit to 0,
            // giving a 0 ms limit.
            String type = "";
            long durationLimitSeconds = 0;

            if (args.getJSONObject(0).has("type")) {
                type = args.getJSONObject(0).getString("type");
            }

            if (args.getJSONObject(0).has("durationLimitSeconds")) {
                durationLimitSeconds = args.getJSONObject(0).getLong("durationLimitSeconds");
            }
            // The limit is passed in both seconds and milliseconds; e.g. 30 seconds gives msLimit
            // 30000.
            long msLimit = TimeUnit.SECONDS.toMillis(durationLimitSeconds);

            // "auto" selects the in-game type and "manual" the in-chat type; any other value
            // leaves the current voiceType unchanged.
            switch (type) {
                case "auto": voiceRecorderManager.voiceType = EVoiceTypes.InGame; break;
                case "manual": voiceRecorderManager.voiceType = EVoiceTypes.InChat; break;
            }

            // voiceType is set before this switch, so both show and hide see the type from the
            // same request.
            switch (action) {
                case "show":
                    voiceRecorderManager.openPanel(durationLimitSeconds, msLimit, callbackContext, view);
                    break;
                case "hide": {
                    voiceRecorderManager.sendRecording(callbackContext, view);
                    break;
                }
            }
        } catch (Exception e) {
            // Any parse or manager exception is reported as an error on the callback.
            callbackContext.error(e.getLocalizedMessage());
        }
    }
}
