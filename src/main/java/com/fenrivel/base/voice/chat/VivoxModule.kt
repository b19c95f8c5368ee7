/*
 * Bridges a voice chat SDK and the app in both directions through one shared object. Each
 * IVivoxCore command builds a fresh VivoxNativeCaller and forwards its arguments, often only some
 * of them or in a different order. The @JvmStatic callbacks take events back and pass them to the
 * delegate. initSDK must run before any callback, since delegate is lateinit and is set only
 * there. connect also posts a PollingRunnable on the main looper, and stopPolling cancels it.
 */
package com.fenrivel.base.voice.chat

import android.os.Handler
import android.os.Looper
import app.logging.debugLog
import com.fenrivel.base.voice.chat.interfaces.IVivoxClient
import com.fenrivel.base.voice.chat.interfaces.IVivoxCore

object VivoxModule : IVivoxCore {
  const val TAG: String = "VivoxModule"
  const val timeInterval: Long = 100L

  /**
   * Only initSDK sets this. Any callback that runs before initSDK reads it and throws
   * UninitializedPropertyAccessException.
   */
  lateinit var delegate: IVivoxClient

  /**
   * Bound to the main looper, so everything posted here runs on the UI thread. stopPolling clears
   * all of its pending work at once.
   */
  val mainHandler: Handler = Handler(Looper.getMainLooper())

  /**
   * Routes a status event by its type string to the delegate method of the same name. An unknown
   * type is logged and otherwise dropped.
   */
  @JvmStatic
  fun onCallback(
    type: String,
    status: Int,
    statusDescription: String
  ) {
    debugLog("(VivoX API) $type status: $status statusDescription $statusDescription")
    when (type) {
      "didConnect" -> delegate.didConnect(
        status,
        statusDescription
      )
      "didDisconnect" -> delegate.didDisconnect(
        status,
        statusDescription
      )
      "didInitialize" -> delegate.didInitialize(
        status,
        statusDescription
      )
      "didJoin" -> delegate.didJoin(
        status,
        statusDescription
      )
      "didLeft" -> delegate.didLeft(
        status,
        statusDescription
      )
      "didLogin" -> delegate.didLogin(
        status,
        statusDescription
      )
      "didLogout" -> delegate.didLogout(
        status,
        statusDescription
      )
      "onLogout" -> delegate.onLogout(
        status,
        statusDescription
      )
      "onSessionGroupAdded" -> delegate.onSessionGroupAdded(
        status,
        statusDescription
      )
      "onUserMuteForMe" -> delegate.onUserMuteForMe(
        status,
        statusDescription
      )
    }
  }

  @JvmStatic
  fun onLog(log: String) {
    debugLog("onLog log: $log")
    delegate.onLog(log)
  }

  @JvmStatic
  fun onParticipantAdded(user: String) {
    // The participant string is split on dots and its third segment is taken as the user id, so
    // "a.b.c.d" gives "c". Fewer than three segments throws ArrayIndexOutOfBoundsException. Every
    // participant callback below parses the id the same way.
    val userId = user.split(".").toTypedArray()[2]
    delegate.onParticipantAdded(userId)
    debugLog("(VivoX API]  onParticipantAdded userId: $userId")
  }

  @JvmStatic
  fun onParticipantMuted(
    user: String,
    reason: String
  ) {
    val userId = user.split(".").toTypedArray()[2]
    // A mute is reported with muted=true and the reason given. Unmutes go through the same
    // delegate method.
    delegate.onParticipantMuted(
      userId,
      true,
      reason
    )
    debugLog("(VivoX API) onParticipantMuted userId: $userId reason: $reason")
  }

  @JvmStatic
  fun onParticipantRemoved(
    user: String,
    reason: String
  ) {
    val userId = user.split(".").toTypedArray()[2]
    delegate.onParticipantRemoved(userId, reason)
    debugLog("(VivoX API) onParticipantRemoved userId: $userId reason: $reason")
  }

  @JvmStatic
  fun onParticipantSpeaking(user: String) {
    val userId = user.split(".").toTypedArray()[2]
    delegate.onParticipantSpeaking(userId)
    debugLog("(VivoX API)  onParticipantSpeaking userId: $userId")
  }

  @JvmStatic
  fun onParticipantUnmuted(user: String) {
    val userId = user.split(".").toTypedArray()[2]
    // An unmute reuses onParticipantMuted with muted=false and an empty reason, so the delegate
    // tells mute and unmute apart only by the flag.
    delegate.onParticipantMuted(
      userId,
      false,
      ""
    )
    debugLog("(VivoX API) onParticipantUnmuted userId: $userId")
  }

  /**
   * Dispatches the two toggle events the same way onCallback does and also passes the new enabled
   * state. Any other type is only logged.
   */
  @JvmStatic
  fun onToggle(
    type: String,
    status: Int,
    statusDescription: String,
    enabled: Boolean
  ) {
    debugLog("$type enabled: $enabled description: $statusDescription")
    when (type) {
      "onMicToggled" -> delegate.onMicToggled(
        status,
        statusDescription,
        enabled
      )
      "onSoundToggled" -> delegate.onSoundToggled(
        status,
        statusDescription,
        enabled
      )
    }
  }

  override fun connect() {
    // The polling runnable is queued before the native connect. It runs when the main looper
    // reaches it, so if connect is called on the UI thread, polling starts after this method
    // returns.
    startPolling()
    VivoxNativeCaller().connect()
  }

  override fun disconnect() {
    VivoxNativeCaller().disconnect()
  }

  /**
   * Like every command here, this uses a new VivoxNativeCaller instance.
   */
  override fun getErrorCodeDescription(errorCode: Int): String =
    VivoxNativeCaller().getErrorCodeDescription(errorCode)

  override fun initSDK(
    apiKey: String,
    issuer: String,
    domain: String,
    connector: String,
    sessionGroupHandler: String,
    delegate: IVivoxClient
  ) {
    // Assigned before native initialization so that any callback raised during or after it finds a
    // delegate.
    this.delegate = delegate

    VivoxNativeCaller().initSDK(apiKey, issuer, domain, connector, sessionGroupHandler)
  }

  override fun join(
    accountName: String,
    channelName: String,
    fromUri: String,
    channelUri: String,
    joinToken: String,
    moderator: Boolean
  ) {
    debugLog("Join token received")
    // Only accountName, channelName, channelUri and joinToken reach the native join.
    VivoxNativeCaller().join(accountName, channelName, channelUri, joinToken)
  }

  override fun kick(
    accountName: String,
    participantId: String,
    fromUri: String,
    channelUri: String,
    channelName: String,
    kickToken: String
  ) {
    debugLog("Kick token received")
    // The native kick takes participantId before accountName, the reverse of this method's order.
    VivoxNativeCaller().kick(participantId, accountName, channelUri, kickToken)
  }

  override fun leave(channelName: String) {
    VivoxNativeCaller().leave(channelName)
  }

  override fun login(
    accountName: String,
    fromUri: String,
    loginToken: String
  ) {
    debugLog("Login token received")
    VivoxNativeCaller().login(accountName, loginToken)
  }

  override fun logout(accountName: String) {
    VivoxNativeCaller().logout(accountName)
  }

  override fun mute(
    accountName: String,
    participantId: String,
    muted: Boolean,
    fromUri: String,
    channelName: String,
    channelUri: String,
    muteToken: String,
    moderator: Boolean
  ) {
    debugLog("Moderator: $moderator")
    // The native mute gets the muted and moderator flags last, after the participant, account,
    // channel and token arguments.
    VivoxNativeCaller().mute(
      participantId,
      accountName,
      channelName,
      channelUri,
      muteToken,
      muted,
      moderator
    )
  }

  override fun startPolling() {
    mainHandler.post(PollingRunnable())
  }

  override fun stopPolling() {
    // A null token removes every pending callback and message on mainHandler, not only the polling
    // runnable.
    mainHandler.removeCallbacksAndMessages(null)
  }

  override fun toggleMic(
    accountName: String,
    enabled: Boolean
  ) {
    // The mic toggle maps to the native toggleMute call with the same enabled flag.
    VivoxNativeCaller().toggleMute(accountName, enabled)
  }

  override fun toggleSound(
    accountName: String,
    enabled: Boolean
  ) {
    VivoxNativeCaller().toggleSound(accountName, enabled)
  }

  override fun uninitialize() {
    VivoxNativeCaller().uninitialize()
  }
}
