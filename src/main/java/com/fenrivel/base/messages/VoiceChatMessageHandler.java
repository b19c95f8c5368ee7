/*
 * Turns a Cordova voice-chat request into a call on a VoiceChatManager passed in by the caller.
 * args[0] holds an "action" string and, for most actions, a string "args" parameter.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.voice.chat.VoiceChatManager;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class VoiceChatMessageHandler {

    private final String tag = "VoiceChatMessage";

    private Activity activity;
    private JSONArray args;
    private CallbackContext callbackContext;

    public VoiceChatMessageHandler(Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    /**
     * Only failures are reported back through callbackContext; no success result is sent for any
     * action.
     */
    public void handleAction(VoiceChatManager voiceChatManager) {
        try {
            String action = args.getJSONObject(0).getString("action");

            switch (action) {
                case "join":
                    // Joining needs both an "args" value and the app's UIActivity in the
                    // foreground; otherwise the request is silently dropped.
                    if (args.getJSONObject(0).has("args") && UIActivity.isForeground) {
                        voiceChatManager.join(args.getJSONObject(0).getString("args"));
                    }
                    break;
                // leave is the one action that needs no "args" value.
                case "leave": voiceChatManager.leave(); break;
                case "mute":
                    // Each remaining action is skipped silently when "args" is absent, and an
                    // unknown action does nothing.
                    if (args.getJSONObject(0).has("args")) {
                        voiceChatManager.mute(args.getJSONObject(0).getString("args"));
                    }
                    break;
                case "kick":
                    if (args.getJSONObject(0).has("args")) {
                        voiceChatManager.kick(args.getJSONObject(0).getString("args"));
                    }
                    break;
                case "toggleMic":
                    if (args.getJSONObject(0).has("args")) {
                        voiceChatManager.toggleMic(args.getJSONObject(0).getString("args"));
                    }
                    break;
                case "toggleSound":
                    if (args.getJSONObject(0).has("args")) {
                        voiceChatManager.toggleSound(args.getJSONObject(0).getString("args"));
                    }
                    break;
            }
        } catch (Exception e) {
            // Missing or non-string fields and a missing args[0] end here, and the exception's
            // message is sent as the error.
            callbackContext.error(e.getLocalizedMessage());
        }
    }
}
