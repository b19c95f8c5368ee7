/*
 * Shows a recording panel at the bottom of the parent FrameLayout of a given view, records
 * microphone audio as AAC in an MPEG-4 file under the app cache directory, and hands the result to
 * a Cordova CallbackContext. setMaxDuration must run before show, which reads the sampling
 * settings, inflates and binds the panel and builds the countdown timer from the current limit;
 * animatePanel then attaches or detaches the panel. performAction drives each recording: Record
 * starts the timer and the MediaRecorder, Sent stops and returns the Base64 audio with its length
 * in seconds, Cancel returns an empty result and Discard stops without any result. The recording
 * flag and elapsedSeconds are shared between the timer, the recorder steps and the result.
 */
package com.fenrivel.base.voice.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import core.app.ui.layout.ViewPositioner;

import com.fenrivel.base.activities.UIActivity;
import com.fenrivel.base.callback.BooleanCallback;
import com.fenrivel.base.constants.ManifestPermission;
import com.fenrivel.base.voice.recorder.enums.EVoiceRecordAction;
import com.fenrivel.utils.helpers.DateUtils;
import com.fenrivel.vipspades.R;

import app.logging.LogFilesKt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class InChatVoiceRecorder {

  /**
   * Set by initRecordingPath; the name depends only on the sampling rate and bit rate, so every
   * recording with the same settings uses the same path.
   */
  private String filePath = "";
  /**
   * Whole seconds since the timer started, written by the timer callbacks and sent as the duration
   * of a Sent result.
   */
  private long elapsedSeconds;
  /**
   * Set by animatePanel and directly by the manager; togglePanel, discardRecording and
   * cancelRecording act only while it is true.
   */
  public boolean panelVisible = false;
  /**
   * True only after setupRecorder has started the recorder and until a stop path clears it; Cancel
   * and Discard stop the recorder only when it is true.
   */
  public boolean recording = false;
  public boolean enabled = false;

  private LayoutInflater inflater;

  private MediaRecorder recorder;
  private CountDownTimer timer;
  /**
   * Limit in milliseconds, used both as the countdown length and as the MediaRecorder maximum
   * duration.
   */
  private long maxDuration;
  private String maxDurationLabel;

  private ViewPositioner positioner;
  private BooleanCallback stateListener;

  /**
   * Public so the manager can replace it before a send; Sent and Cancel report through success,
   * and a failure while stopping goes to error.
   */
  public CallbackContext callback;
  private FrameLayout panelLayout;
  private FrameLayout.LayoutParams layoutParams;
  private View rootView;

  private TextView limitText;
  private TextView labelText;

  private ImageView recordButton;
  private ImageView discardButton;
  private ImageView sendButton;

  private int sampleRate;
  private int bitRate;

  public InChatVoiceRecorder(ViewPositioner positioner, BooleanCallback stateListener) {
    this.positioner = positioner;
    this.stateListener = stateListener;
  }

  private void hidePanelAfterSend() {
    animatePanel(false);
  }

  private void hidePanelAfterCancel() {
    animatePanel(false);
  }

  /**
   * Rebuilds the params with a freshly computed height, so the panel follows a change of display
   * size or orientation; it touches a view and runs on the UI thread through scheduleLayoutUpdate.
   */
  private void updateLayoutParams(Activity activity) {
    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, computePanelHeight(activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    rootView.setLayoutParams(layoutParams);
  }

  private void positionPanel(View container, Activity activity) {
    // Passes the panel height as the offset for the container; resetPanelPosition and
    // cancelRecording pass 0 to undo it.
    positioner.position(container, computePanelHeight(activity), Gravity.TOP);
  }

  /**
   * Runs the action once, just before the view's next draw when its layout is known; the listener
   * removes itself so later frames do not run it again, and returning true lets that draw go
   * ahead.
   */
  private void runAfterPreDraw(final View view, final Runnable action) {
    view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        action.run();
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
      }
    });
  }

  /**
   * MediaRecorder enforces this order: output format before encoder, output file before prepare,
   * prepare before start. Breaking it throws IllegalStateException. A recorder that fails to
   * prepare or start is released and the failure logged.
   */
  private void setupRecorder() {
    try {
      recorder = new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setAudioSamplingRate(sampleRate);
      recorder.setAudioEncodingBitRate(bitRate);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      // The limit is cast to int milliseconds, the same length the countdown timer uses.
      recorder.setMaxDuration((int)maxDuration);
      recorder.setOutputFile(filePath);
      recorder.prepare();
      recorder.start();
      // Set only once start has succeeded; performAction reads it right after this call to undo
      // the UI when starting failed.
      recording = true;
    } catch (IOException | RuntimeException e) {
      recorder.release();
      LogFilesKt.debugLog(this,"Voice Recording setupRecorder exception "+e.getMessage());
    }
  }

  /**
   * Stops and releases the recorder for the given action and reports the outcome. A released
   * MediaRecorder cannot be reused, so setupRecorder builds a new one for each recording.
   */
  private void finishRecording(EVoiceRecordAction action) {
    try {
      switch (action) {
        case Cancel:
          if (recording) {
            // stop, reset and release must run in this order; stop throws IllegalStateException on
            // a recorder that never started, which is why Cancel and Discard check recording
            // first.
            recorder.stop();
            recorder.reset();
            recorder.release();
            recording = false;
          }
          // Cancel always reports, even when nothing was recorded: duration 0 and empty data.
          JSONObject resultCancel = new JSONObject();
          resultCancel.put("duration", 0);
          resultCancel.put("data","");
          callback.success(resultCancel);
          LogFilesKt.debugLog(this,"Voice Recording cancelled...");
          break;
        case Discard:
          if (recording) {
            recorder.stop();
            recorder.reset();
            recorder.release();
          }
          recording = false;
          // Discard reports nothing to the callback.
          LogFilesKt.debugLog(this,"Voice Recording discarded...");
          break;
        case Sent:
          // Sent stops without checking recording, so stopping a recorder that never started ends
          // in the catch below and reaches the callback as an error.
          recorder.stop();
          recorder.reset();
          recorder.release();
          recording = false;
          JSONObject resultSent = new JSONObject();
          // When the countdown ran out, onFinish has added one second to the last tick's count.
          resultSent.put("duration", (int)elapsedSeconds);
          // The file is read before deleteRecording below removes it.
          resultSent.put("data",readRecordingBase64());
          callback.success(resultSent);
          LogFilesKt.debugLog(this,"Voice Recording sent...");
          deleteRecording();
          break;
      }
    } catch (Exception e) {
      callback.error(e.getLocalizedMessage());
      LogFilesKt.debugLog(this,action +" Stop exception "+e.getLocalizedMessage());
    }
  }

  /**
   * Posts the panel change to the UI thread, so performAction can be called from any thread.
   */
  private void setRecordingUi(Activity activity, boolean isRecording) {
    if (isRecording) {
        activity.runOnUiThread(() -> showRecordingState(activity));
    } else {
        activity.runOnUiThread(() -> showIdleState(activity));
    }
  }

  /**
   * Reads the whole file into one array sized from its length and encodes it; Base64.DEFAULT
   * breaks the output into lines of 76 characters.
   */
  private String readRecordingBase64() {
    File file = new File(filePath);
    int size = (int) file.length();
    byte[] bytes = new byte[size];
    try {
      BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
      buf.read(bytes, 0, bytes.length);
      buf.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return Base64.encodeToString(bytes, Base64.DEFAULT);
  }

  /**
   * A missing file is left as is; the outcome of a delete is only logged, never reported to the
   * callback.
   */
  private void deleteRecording() {
    File file = new File(filePath);
    if (file.exists()) {
      if (file.delete()) {
        LogFilesKt.debugLog(this,"Voice Recording deleted...");
      } else {
        LogFilesKt.debugLog(this,"Voice Recording is not deleted...");
      }
    }
  }

  /**
   * Needs rootView from show. The timer is built here with the current maxDuration, so a limit set
   * by setMaxDuration applies only from the next show; ticks come every 1000 ms.
   */
  private void bindViews(final View initialView, final Activity activity) {
    //Views
    limitText = rootView.findViewById(R.id.tvLimit);
    labelText = rootView.findViewById(R.id.tvLabel);

    recordButton = rootView.findViewById(R.id.ivRecord);
    discardButton = rootView.findViewById(R.id.ivDiscard);
    sendButton = rootView.findViewById(R.id.ivSend);

    timer = new CountDownTimer(maxDuration, 1000L) {
      @Override
      public void onFinish() {
        // Marks the limit as reached and counts the final second.
        activity.runOnUiThread(() -> showLimitReached(activity));
        elapsedSeconds++;
      }

      @Override
      public void onTick(long millisUntilFinished) {
        // Elapsed whole seconds. For example, maxDuration 30000 with 18000 left gives 12000 / 1000
        // = 12.
        long seconds = (maxDuration - millisUntilFinished) / 1000L;
        activity.runOnUiThread(() -> updateTime(millisUntilFinished));
        elapsedSeconds = seconds;
      }

      private void showLimitReached(Activity activity) {
        // Both sides of the counter show the limit once it is reached.
        limitText.setText(maxDurationLabel +"/"+maxDurationLabel);
        limitText.setTextColor(activity.getResources().getColor(R.color.voice_send));
        labelText.setText(activity.getResources().getText(R.string.voice_recording_label_limit));
        labelText.setTextColor(activity.getResources().getColor(R.color.voice_send));
      }

      private void updateTime(long timeLeft) {
        // Elapsed time in milliseconds: with maxDuration 30000 and 18000 left, 12000 is formatted
        // before the slash.
        limitText.setText(DateUtils.formatDuration(maxDuration-timeLeft)+"/"+maxDurationLabel);
      }
    };

    //Handlers
    recordButton.setOnClickListener(view -> onRecordClicked(activity, view));
    // Handlers capture initialView and activity from this show call.
    discardButton.setOnClickListener(view -> onDiscardClicked(activity, view));
    sendButton.setOnClickListener(view -> onSendClicked(activity, initialView, view));
  }

  /**
   * While recording, record is hidden and discard and send are offered.
   */
  private void showRecordingState(Activity activity) {
    recordButton.setVisibility(View.GONE);
    discardButton.setVisibility(View.VISIBLE);
    sendButton.setVisibility(View.VISIBLE);
    labelText.setText(activity.getResources().getText(R.string.voice_recording_label_recording));
    labelText.setTextColor(Color.BLACK);
  }

  /**
   * Idle look: only record is offered, and the counter and label are reset.
   */
  private void showIdleState(Activity activity) {
    recordButton.setVisibility(View.VISIBLE);
    discardButton.setVisibility(View.GONE);
    sendButton.setVisibility(View.GONE);
    limitText.setTextColor(Color.BLACK);
    limitText.setText("0:00");
    labelText.setText(activity.getResources().getText(R.string.voice_recording_label_start));
    labelText.setTextColor(Color.BLACK);
  }

  private void onRecordClicked(Activity activity, View view) {
    // Records only when both voice and storage permissions are held; otherwise it asks for the
    // voice permission and nothing starts, so record must be pressed again.
    if (((UIActivity)activity).hasPermission(ManifestPermission.VOICE) && ((UIActivity)activity).hasPermission(ManifestPermission.STORAGE)) {
      performAction(activity, EVoiceRecordAction.Record);
    } else {
      ((UIActivity)activity).requestPermission(ManifestPermission.VOICE);
    }
  }

  private void onDiscardClicked(Activity activity, View view) {
    performAction(activity, EVoiceRecordAction.Discard);
  }

  private void resetPanelPosition(View initialView) {
    positioner.position(initialView, 0, Gravity.TOP);
  }

  private void onSendClicked(Activity activity, View initialView, View view) {
    // Sent runs first so the result reaches the callback; the container offset goes back to 0 at
    // the next pre-draw, and the listener is told recording is over.
    performAction(activity, EVoiceRecordAction.Sent);
    runAfterPreDraw(initialView, () -> resetPanelPosition(initialView));
    stateListener.onChanged(false);
  }

  public void togglePanel(Activity activity, View view) {
    // While the panel is visible the container is offset by a freshly computed height and the
    // panel params are rebuilt, e.g. after rotation; otherwise the offset goes back to 0.
    if (isPanelVisible()) {
      positioner.position(view, computePanelHeight(activity), Gravity.TOP);
      scheduleLayoutUpdate(activity);
    } else {
      positioner.position(view, 0, Gravity.TOP);
    }
  }

  public void discardRecording(Activity activity) {
    // Discards only while the panel shows and both permissions are held; nothing is sent to the
    // callback.
    if (isPanelVisible()) {
      if (((UIActivity)activity).hasPermission(ManifestPermission.VOICE) && ((UIActivity)activity).hasPermission(ManifestPermission.STORAGE)) {
        performAction(activity,EVoiceRecordAction.Discard);
      }
    }
  }

  public void performAction (Activity activity, EVoiceRecordAction action) {
    try {
      // Each stop action first shows the idle panel and cancels the timer, then stops the
      // recorder; Sent and Cancel also slide the panel out on the UI thread. Record starts the
      // timer before the recorder. If show has not run, timer is null and the exception is only
      // logged.
      switch (action) {
        case Discard:
          setRecordingUi(activity, false);
          timer.cancel();
          finishRecording(EVoiceRecordAction.Discard);
          break;
        case Sent:
          setRecordingUi(activity, false);
          timer.cancel();
          activity.runOnUiThread(this::hidePanelAfterSend);
          finishRecording(EVoiceRecordAction.Sent);
          break;
        case Cancel:
          setRecordingUi(activity, false);
          timer.cancel();
          activity.runOnUiThread(this::hidePanelAfterCancel);
          finishRecording(EVoiceRecordAction.Cancel);
          break;
        case Record:
          setRecordingUi(activity, true);
          timer.start();
          setupRecorder();
          // A recorder that failed to start leaves the panel idle, so no send stops it.
          if (!recording) {
            timer.cancel();
            setRecordingUi(activity, false);
          }
          break;
      }
    } catch (Exception e) {
      LogFilesKt.debugLog(this,"performAction exception = "+e.getMessage());
    }
  }

  public void scheduleLayoutUpdate(Activity activity) {
    activity.runOnUiThread(() -> updateLayoutParams(activity));
  }

  public void setMaxDuration(long duration) {
    // Duration in milliseconds; the label is formatted once here and reused by every counter
    // update.
    maxDurationLabel = DateUtils.formatDuration(duration);
    maxDuration = duration;
  }

  public void show(View initialView, Context context, Activity activity, CallbackContext callback) {
    this.callback = callback;

    // The parent of initialView must be a FrameLayout or the cast fails. show builds the panel but
    // does not add it; animatePanel(true) does. Callback, views and timer are replaced on each
    // call.
    panelLayout = (FrameLayout) initialView.getParent();
    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, computePanelHeight(activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflated without a parent, so the layout params are set by hand below.
    rootView = inflater.inflate(R.layout.voice_inchat_layout, null);
    rootView.setLayoutParams(layoutParams);

    initRecordingPath(activity);
    bindViews(initialView, activity);
    // The panel height offset is applied once initialView is laid out.
    runAfterPreDraw(initialView, () -> positionPanel(initialView, activity));
  }

  public void initRecordingPath(Activity activity) {
    sampleRate = activity.getResources().getInteger(R.integer.SAMPLING_RATE);
    bitRate = activity.getResources().getInteger(R.integer.ENCODING_BIT_RATE);

    // Rates 44100 and 64000, for example, give Records/44100_64000.m4a inside the cache directory.
    filePath = activity.getCacheDir().getAbsolutePath()+"/Records/"+sampleRate+"_"+bitRate+".m4a";
    // Check if the directory exists otherwise create
    File dir = new File(activity.getCacheDir().getAbsoluteFile()+"/Records");
    if (!dir.exists()){
      // mkdir creates only the last level, which is enough because getCacheDir supplies an
      // existing directory.
      dir.mkdir();
      LogFilesKt.debugLog(activity,"Creating directory for the voice records");
    }
  }

  public void animatePanel(boolean isVisible) {
    // Showing slides the panel up from 300 px below over 200 ms and adds it to the parent; hiding
    // plays the reverse slide and removes it at once. Adding a view that already has a parent
    // throws IllegalStateException, so the panel must not be shown twice without a hide; the
    // manager's openPanel checks visibility first.
    if (isVisible) {
      TranslateAnimation animate = new TranslateAnimation(0, 0, 300, 0);
      animate.setDuration(200);
      rootView.startAnimation(animate);
      panelLayout.addView(rootView);
      panelVisible = true;
    } else {
      TranslateAnimation animate = new TranslateAnimation(0, 0, 0, 300);
      animate.setDuration(200);
      animate.setFillAfter(true);
      rootView.startAnimation(animate);
      panelLayout.removeView(rootView);
      panelVisible = false;
    }
  }

  public void cancelRecording(Activity activity, View initialView) {
    // Acts only while the panel shows: resets the container offset, then Cancel reports an empty
    // result and hides the panel.
    if (isPanelVisible()) {
      positioner.position(initialView, 0, Gravity.TOP);
      performAction(activity, EVoiceRecordAction.Cancel);
    }
  }

  public int computePanelHeight(Activity activity) {
    // Display height divided by an integer resource chosen by orientation, e.g. 1920 px / 4 = 480;
    // integer division drops any remainder.
    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int displayHeight = displayMetrics.heightPixels;
    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      return displayHeight / activity.getResources().getInteger(R.integer.VOICE_UI_HEIGHT_PORT_PROPORTION);
    } else {
      return displayHeight / activity.getResources().getInteger(R.integer.VOICE_UI_HEIGHT_LAND_PROPORTION);
    }
  }

  public boolean isPanelVisible() {
    return panelVisible;
  }
}
