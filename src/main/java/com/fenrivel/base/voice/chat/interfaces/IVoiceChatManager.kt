package com.fenrivel.base.voice.chat.interfaces

import org.json.JSONException

/**
 * Most methods declare JSONException. Java callers must catch or rethrow it, and Kotlin callers
 * get no compiler check. leave and handlePause declare none.
 */
interface IVoiceChatManager {
    @Throws(JSONException::class)
    fun mute(args: String)
    @Throws(JSONException::class)
    fun kick(args: String)

    fun handlePause()
    /** Attempts to join a 'channel'
     * @param args The JSON arguments: channel and muted
     */
    @Throws(JSONException::class)
    fun join(args: String)

    /**
     * Exits the present session
     */
    fun leave()

    /**
     * Enables or disables the microphone according to the state passed
     * @param args The JSON arguments: enabled
     */
    @Throws(JSONException::class)
    fun toggleMic(args: String)

    /**
     * Enables or disables other users' sound according to the state passed
     * @param args The JSON arguments: enabled
     */
    @Throws(JSONException::class)
    fun toggleSound(args: String)
}
