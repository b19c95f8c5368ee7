/*
 * Routes every recorder call to the chat or the game recorder according to voiceType, which
 * callers set first; with no type set, the routed calls do nothing and isPanelVisible is false.
 * Both recorders share the positioner and state listener given here. The usual path is openPanel,
 * optionally startRecording, then sendRecording, cancelRecording or discardRecording; openPanel
 * runs only while the active recorder's panelVisible flag is false, and sendRecording clears it.
 */
package com.fenrivel.base.voice.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import core.app.ui.layout.ViewPositioner;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.callback.BooleanCallback;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.voice.recorder.enums.EVoiceRecordAction;
import com.fenrivel.base.voice.recorder.enums.EVoiceTypes;

import org.apache.cordova.CallbackContext;

public class VoiceRecorderManager {

    /**
     * Null until set; every method branches on it.
     */
    public EVoiceTypes voiceType;
    private ViewPositioner positioner;
    private Activity activity;
    private InChatVoiceRecorder inChatRecorder;
    private InGameVoiceRecorder inGameRecorder;

    public VoiceRecorderManager(Activity activity, ViewPositioner positioner, BooleanCallback stateListener) {
        this.activity = activity;
        this.positioner = positioner;
        inChatRecorder = new InChatVoiceRecorder(positioner, stateListener);
        inGameRecorder = new InGameVoiceRecorder(positioner, stateListener);
    }

    private void resetPanelPosition(View container) {
        positioner.position(container, 0, Gravity.TOP);
    }

    private void hideInGamePanel(View container) {
        // Detaches the game panel and slides the container back to 0.
        inGameRecorder.setPanelVisible(false);
        container.animate().translationY(0);
    }

    private void showInGamePanel() {
        inGameRecorder.setPanelVisible(true);
    }

    private void showInChatPanel() {
        inChatRecorder.animatePanel(true);
    }

    private void raiseInGamePanel(View container) {
        // Attaches the game panel and moves the container up by its height.
        inGameRecorder.setPanelVisible(true);
        container.animate().translationY(- inGameRecorder.computePanelHeight());
    }

    public void sendRecording(CallbackContext context, View container) {
        // In chat mode this runs the Cancel action, so the new context receives duration 0 and
        // empty data; in game mode the session is cancelled and released. Either way the panel
        // flag is cleared afterwards.
        if (isPanelVisible()) {
            if (voiceType == EVoiceTypes.InChat) {
                if (inChatRecorder.isPanelVisible()) {
                    // The context replaces the stored callback so the result reaches this caller.
                    inChatRecorder.callback = context;
                    activity.runOnUiThread(() -> resetPanelPosition(container));
                    inChatRecorder.performAction(activity, EVoiceRecordAction.Cancel);
                }
            } else if (voiceType == EVoiceTypes.InGame) {
                if (inGameRecorder.recording) {
                    inGameRecorder.callback = context;
                    activity.runOnUiThread(() -> hideInGamePanel(container));
                    inGameRecorder.session.cancel(context);
                    inGameRecorder.session.release();
                }
            }
            setPanelVisible(false);
        }
    }

    public boolean isPanelVisible() {
        if (voiceType == EVoiceTypes.InChat) return inChatRecorder.panelVisible;
        if (voiceType == EVoiceTypes.InGame) return inGameRecorder.panelVisible;
        return false;
    }

    public void cancelRecording(View container) {
        if (voiceType == EVoiceTypes.InChat) inChatRecorder.cancelRecording(activity, container);
        if (voiceType == EVoiceTypes.InGame) inGameRecorder.stopRecording(container);
    }

    public void repositionPanel(View container) {
        if (voiceType == EVoiceTypes.InChat) {
            if (inChatRecorder != null) inChatRecorder.togglePanel(activity, container);
        }
        if (voiceType == EVoiceTypes.InGame) {
            if (inGameRecorder != null) inGameRecorder.togglePanel(container);
        }
    }

    public void discardRecording() {
        if (voiceType == EVoiceTypes.InChat) inChatRecorder.discardRecording(activity);
        if (voiceType == EVoiceTypes.InGame) inGameRecorder.discardRecording();
    }

    public void startRecording(View container) {
        // No permission check here. In chat mode Record leaves the panel idle if the recorder
        // fails to start; in game mode the container is raised, attaching the panel is posted to
        // the UI thread and the session starts.
        if (voiceType == EVoiceTypes.InChat) inChatRecorder.performAction(activity, EVoiceRecordAction.Record);
        else if (voiceType == EVoiceTypes.InGame) {
            container.animate().translationY(- inGameRecorder.computePanelHeight());
            activity.runOnUiThread(() -> showInGamePanel());
            inGameRecorder.session.start();
        }
    }

    public void setEnabled(boolean isEnabled) {
        if (voiceType == EVoiceTypes.InChat) inChatRecorder.enabled = isEnabled;
        else if (voiceType == EVoiceTypes.InGame) inGameRecorder.enabled = isEnabled;
    }

    public void setPanelVisible(boolean isVisible) {
        // Changes only the flag; no view is added or removed.
        if (voiceType == EVoiceTypes.InChat) inChatRecorder.panelVisible = isVisible;
        else if (voiceType == EVoiceTypes.InGame) inGameRecorder.panelVisible = isVisible;
    }

    public void openPanel(long autoStart, long maxDuration, CallbackContext context, View container) {
        // Runs only while the active panel is hidden, and marks it visible at the end even when
        // autoStart is 0 and nothing was shown. For chat, the limit is set before show so the new
        // timer uses it; for game, initialize always runs, the session starts only with autoStart
        // set and both permissions held, and without them the voice permission is requested
        // instead.
        if (!isPanelVisible()) {
            if (voiceType == EVoiceTypes.InChat) {
                inChatRecorder.setMaxDuration(maxDuration);
                if (autoStart != 0) {
                    inChatRecorder.show(container, activity, activity, context);
                    activity.runOnUiThread(() -> showInChatPanel());
                }
            } else if (voiceType == EVoiceTypes.InGame) {
                inGameRecorder.initialize(container, activity, context, maxDuration);
                if (autoStart != 0) {
                    if (((UIActivity)activity).hasPermission(ManifestPermission.VOICE) && ((UIActivity)activity).hasPermission(ManifestPermission.STORAGE)) {
                        activity.runOnUiThread(() -> raiseInGamePanel(container));
                        inGameRecorder.session.start();
                    } else {
                        ((UIActivity)activity).requestPermission(ManifestPermission.VOICE);
                    }
                }
            }
            setPanelVisible(true);
        }
    }
}
