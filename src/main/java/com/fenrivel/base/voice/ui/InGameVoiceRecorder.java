/*
 * Shows a panel at the bottom of the container's parent FrameLayout and leaves the capture itself
 * to a VoiceRecorder session, which calls back through the RecorderListener methods with state,
 * progress and the limit. initialize must run first: it stores the activity used by every other
 * method, inflates the panel, creates a session for the given limit and wires the send and discard
 * buttons to the given callback. The container is moved with translationY by the panel height. The
 * recording flag follows whether the panel is attached, and send, discard and cancel each hide the
 * panel and release the session.
 */
package com.fenrivel.base.voice.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.app.ui.layout.ViewPositioner;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.callback.BooleanCallback;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.voice.recorder.core.VoiceRecorder;
import com.fenrivel.base.voice.recorder.enums.EVoiceRecorderState;
import com.fenrivel.base.voice.recorder.listener.RecorderListener;
import com.fenrivel.utils.helpers.DateUtils;
import com.fenrivel.vipspades.R;

import org.apache.cordova.CallbackContext;

@SuppressWarnings("WeakerAccess")
public class InGameVoiceRecorder implements RecorderListener {

    /**
     * Cleared by setPanelVisible(false) and set by the manager; setPanelVisible(true) leaves it
     * alone.
     */
    public boolean panelVisible = false;
    /**
     * Follows whether the panel is attached, not the session state: setPanelVisible sets and
     * clears it, and stopRecording, togglePanel and discardRecording check it.
     */
    public boolean recording = false;
    public boolean enabled = false;

    /**
     * Public so the manager can start, cancel and release the session directly.
     */
    public VoiceRecorder session;
    /**
     * Null until initialize; computePanelHeight and every listener callback use it.
     */
    private Activity activity;
    private LayoutInflater inflater;

    private ViewPositioner positioner;
    private BooleanCallback stateListener;

    public CallbackContext callback;
    private FrameLayout panelLayout;
    private FrameLayout.LayoutParams layoutParams;
    private View rootView;

    private TextView limitText;

    private ImageView discardButton;
    private ImageView sendButton;

    /**
     * Resolved in initialize and used for the counter at the limit and on FINISHED.
     */
    private int color;

    public InGameVoiceRecorder(ViewPositioner positioner, BooleanCallback stateListener) {
        this.positioner = positioner;
        this.stateListener = stateListener;
    }

    private void resetLimitColor() {
        limitText.setTextColor(color);
    }

    private void showButtons() {
        discardButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    private void hidePanelAfterDiscard() {
        setPanelVisible(false);
    }

    private void onDiscardClicked(CallbackContext context, Activity activity, View container, View view) {
        // The callback captured at initialize gets the cancel; the panel hides on the UI thread,
        // the container slides back, the session is released and the listener is told recording
        // ended.
        session.cancel(context);
        activity.runOnUiThread(() -> hidePanelAfterDiscard());
        container.animate().translationY(0);
        session.release();
        stateListener.onChanged(false);
    }

    private void hidePanelAfterSend() {
        setPanelVisible(false);
    }

    private void onSendClicked(CallbackContext context, Activity activity, View container, View view) {
        // Same steps as discard, except the session is stopped rather than cancelled.
        session.stop(context);
        activity.runOnUiThread(() -> hidePanelAfterSend());
        container.animate().translationY(0);
        session.release();
        stateListener.onChanged(false);
    }

    private void hidePanelAfterCancel() {
        setPanelVisible(false);
    }

    private void updateLayoutParams() {
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, computePanelHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rootView.setLayoutParams(layoutParams);
    }

    private void hidePanelAfterDiscardRecording() {
        setPanelVisible(false);
    }

    private void showLimitLabel(String maxDurationLabel) {
        limitText.setText(maxDurationLabel +"/"+maxDurationLabel);
        limitText.setTextColor(color);
    }

    private void showElapsedTime(long progress, String maxDuration) {
        limitText.setText(DateUtils.formatDuration(progress)+"/"+maxDuration);
    }

    private void showIdleState() {
        discardButton.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        limitText.setTextColor(Color.BLACK);
        limitText.setText("00:00");
    }

    public void stopRecording(View container) {
        // Acts only while the panel is attached, using the callback stored at initialize or set by
        // the manager.
        if (recording) {
            container.animate().translationY(0);
            session.cancel(callback);
            activity.runOnUiThread(() -> hidePanelAfterCancel());
            session.release();
        }
    }

    public void togglePanel(View container) {
        // While the panel is attached the container moves up by the panel height, e.g. -480 for a
        // 480 px panel, and the panel params are rebuilt; otherwise it moves back to 0.
        if (recording) {
            container.animate().translationY(- computePanelHeight());
            activity.runOnUiThread(() -> updateLayoutParams());
        } else {
            container.animate().translationY(0);
        }
    }

    public void discardRecording() {
        // Needs the panel attached and both permissions; otherwise nothing happens.
        if (recording) {
            if (((UIActivity)activity).hasPermission(ManifestPermission.VOICE) && ((UIActivity)activity).hasPermission(ManifestPermission.STORAGE)) {
                session.cancel(callback);
                activity.runOnUiThread(() -> hidePanelAfterDiscardRecording());
                session.release();
            }
        }
    }

    @Override
    public void onRecordingFinished(long maxDuration) {
        // Each listener method formats on the calling thread and posts only the view work to the
        // UI thread.
        String max = DateUtils.formatDuration(maxDuration);
        activity.runOnUiThread(() -> showLimitLabel(max));
    }

    @Override
    public void onStateChanged(EVoiceRecorderState state) {
        // States other than these three change nothing here.
        switch (state) {
            case FINISHED:
                activity.runOnUiThread(() -> resetLimitColor());
                break;
            case IDLE:
                activity.runOnUiThread(() -> showIdleState());
                break;
            case RECORDING:
                activity.runOnUiThread(() -> showButtons());
                break;
        }
    }

    @Override
    public void onProgress(long progress, long maxDuration) {
        String max = DateUtils.formatDuration(maxDuration);
        activity.runOnUiThread(()->showElapsedTime(progress, max));
    }

    public void setPanelVisible(boolean isVisible) {
        // Showing slides in from 50 px below over 200 ms; hiding slides out, removes the panel at
        // once and clears both flags. Adding the panel while it is still attached throws
        // IllegalStateException.
        if (isVisible) {
            TranslateAnimation animate = new TranslateAnimation(0, 0, 50, 0);
            animate.setDuration(200);
            rootView.startAnimation(animate);
            panelLayout.addView(rootView);
            recording = true;
        } else {
            TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 50);
            animate.setDuration(200);
            animate.setFillAfter(true);
            rootView.startAnimation(animate);
            panelLayout.removeView(rootView);
            recording = false;
            panelVisible = false;
        }
    }

    public int computePanelHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs initialize to have set activity; e.g. a 1080 px display with a proportion of 3
        // gives 360.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return displayHeight / (activity.getResources().getInteger(R.integer.INGAME_VOICE_UI_HEIGHT_PORT_PROPORTION));
        } else {
            return displayHeight / (activity.getResources().getInteger(R.integer.INGAME_VOICE_UI_HEIGHT_LAND_PROPORTION));
        }
    }

    public void initialize(View container, Activity activity, CallbackContext callback, long maxDuration) {
        // Each call inflates a new panel and creates a new session, replacing earlier ones; the
        // container's parent must be a FrameLayout. The click handlers use this call's callback
        // and container.
        this.callback = callback;
        this.activity = activity;

        color = activity.getResources().getColor(R.color.voice_send);
        panelLayout = (FrameLayout) container.getParent();
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, computePanelHeight(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.voice_ingame_layout, null);
        rootView.setLayoutParams(layoutParams);

        session = new VoiceRecorder(activity, this, maxDuration);

        limitText = rootView.findViewById(R.id.inGameTvLimit);
        discardButton = rootView.findViewById(R.id.inGameIvDiscard);
        sendButton = rootView.findViewById(R.id.inGameIvSend);

        discardButton.setOnClickListener(view -> onDiscardClicked(callback, activity, container, view));
        sendButton.setOnClickListener(view -> onSendClicked(callback, activity, container, view));
    }
}
