/*
 * Connects voice chat to a Cordova web view in both directions. Commands arrive as JSON argument
 * strings and go to a VivoxClient. Events come back through a delegate that turns each one into a
 * JSON payload and fires it as a window event with CordovaEventBridge. The client is created once,
 * at construction, with the activity and context given then. The delegate reads activity and
 * appView when each event happens, so reassigning those vars redirects later logs and events but
 * does not change the client.
 */
package com.fenrivel.base.voice.chat

import android.app.Activity
import android.content.Context
import app.logging.logActivityMessage
import com.fenrivel.base.bridge.CordovaEventBridge
import com.fenrivel.base.bridge.WindowEvent
import com.fenrivel.base.voice.chat.interfaces.IVivoxClientDelegate
import com.fenrivel.base.voice.chat.interfaces.IVoiceChatManager
import org.apache.cordova.CordovaWebView
import org.json.JSONException
import org.json.JSONObject

class VoiceChatManager(
  var activity: Activity,
  var context: Context,
  var appView: CordovaWebView?
) : IVoiceChatManager {
  var TAG: String = "VoiceChatManager"

  /**
   * Built during construction and never replaced. It keeps the constructor's activity and context
   * even if those properties are reassigned later.
   */
  private var vivoxClient =
    VivoxClient(activity, context, object : IVivoxClientDelegate {
      override fun error(
        error: VivoxError,
        targetUserId: String?
      ) {
        val errorEvent = JSONObject()

        // Logged before the try, so the error is recorded even if building the payload fails.
        this@VoiceChatManager.activity.logActivityMessage(
          "Vivox error: ${error.code} ${error.description} user id $targetUserId"
        )

        try {
          errorEvent.put(
            "code",
            error.code
          )
          errorEvent.put(
            "description",
            error.description
          )
          // org.json removes a key whose value is null, so a null targetUserId leaves that field
          // out of the event.
          errorEvent.put(
            "targetUserId",
            targetUserId
          )

          // The fire call sits inside the try, so if a JSONException occurs while building the
          // payload, no event reaches the web view. Every handler below follows the same pattern.
          CordovaEventBridge.fireEvent(
            this@VoiceChatManager.appView,
            WindowEvent.vivoxError,
            errorEvent
          )
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }

      override fun onMicToggled(enabled: Boolean) {
        val params = JSONObject()

        try {
          params.put(
            "enabled",
            enabled
          )

          CordovaEventBridge.fireEvent(
            this@VoiceChatManager.appView,
            WindowEvent.vivoxLocalMicToggled,
            params
          )
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }

      override fun onParticipantAdded(
        userId: String,
        micEnabled: Boolean
      ) {
        // The payload carries the participant's id and mic state under "id" and "micEnabled".
        val participant = JSONObject()

        try {
          participant.put(
            "id",
            userId
          )
          participant.put(
            "micEnabled",
            micEnabled
          )

          CordovaEventBridge.fireEvent(
            this@VoiceChatManager.appView,
            WindowEvent.vivoxParticipantAdded,
            participant
          )
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }

      override fun onParticipantJoined() {
        // No fields are put, so nothing can throw JSONException and no try is needed. The web view
        // receives an empty payload.
        val params = JSONObject()

        CordovaEventBridge.fireEvent(
          this@VoiceChatManager.appView,
          WindowEvent.vivoxParticipantJoined,
          params
        )
      }

      override fun onParticipantLeft() {
        val params = JSONObject()

        CordovaEventBridge.fireEvent(
          this@VoiceChatManager.appView,
          WindowEvent.vivoxParticipantLeft,
          params
        )
      }

      override fun onParticipantMuted(
        userId: String,
        muted: Boolean,
        reason: String
      ) {
        // The muted flag tells a mute from an unmute. The reason is forwarded unchanged, even when
        // it is empty.
        val params = JSONObject()

        try {
          params.put(
            "id",
            userId
          )
          params.put(
            "muted",
            muted
          )
          params.put(
            "reason",
            reason
          )

          CordovaEventBridge.fireEvent(
            this@VoiceChatManager.appView,
            WindowEvent.vivoxParticipantMuted,
            params
          )
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }

      override fun onParticipantRemoved(
        userId: String,
        reason: String
      ) {
        val params = JSONObject()

        try {
          params.put(
            "id",
            userId
          )
          params.put(
            "reason",
            reason
          )

          CordovaEventBridge.fireEvent(
            this@VoiceChatManager.appView,
            WindowEvent.vivoxParticipantRemoved,
            params
          )
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }

      override fun onParticipantSpeaking(userId: String) {
        // Only the speaker's id is sent. This event has no speaking flag or level.
        val params = JSONObject()

        try {
          params.put(
            "id",
            userId
          )

          CordovaEventBridge.fireEvent(
            this@VoiceChatManager.appView,
            WindowEvent.vivoxParticipantSpeaking,
            params
          )
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }

      override fun onSoundToggled(enabled: Boolean) {
        val params = JSONObject()

        try {
          params.put(
            "enabled",
            enabled
          )

          CordovaEventBridge.fireEvent(
            this@VoiceChatManager.appView,
            WindowEvent.vivoxLocalSoundToggled,
            params
          )
        } catch (e: JSONException) {
          e.printStackTrace()
        }
      }
    })

  override fun handlePause() {
    vivoxClient.handlePause()
  }

  /**
   * The argument strings are parsed inside VivoxClient. This method and its siblings declare
   * JSONException so that malformed input can propagate to the caller.
   */
  @Throws(JSONException::class)
  override fun join(args: String) {
    vivoxClient.join(args)
  }

  @Throws(JSONException::class)
  override fun kick(args: String) {
    vivoxClient.kick(args)
  }

  /**
   * Unlike the other commands, leave takes no argument string.
   */
  override fun leave() {
    vivoxClient.leave()
  }

  @Throws(JSONException::class)
  override fun mute(args: String) {
    vivoxClient.mute(args)
  }

  @Throws(JSONException::class)
  override fun toggleMic(args: String) {
    vivoxClient.toggleMic(args)
  }

  @Throws(JSONException::class)
  override fun toggleSound(args: String) {
    vivoxClient.toggleSound(args)
  }
}
