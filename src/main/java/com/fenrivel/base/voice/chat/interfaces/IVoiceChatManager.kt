package com.fenrivel.base.voice.chat.interfaces

import org.json.JSONException

/**
 * Most methods declare JSONException. Java callers must catch or rethrow it, and Kotlin callers
 * get no compiler check. leave and handlePause declare none.
 */
interface IVoiceChatManager {
    @Throws(JSONException::class)
    fun mute(participantHandle: String)
    @Throws(JSONException::class)
    fun kick(participantHandle: String)

    fun handlePause()
    /** Attempts to join a 'channel'
     * @param vivoxChannelType The parsed type of chat channel being joined
     */
    @Throws(JSONException::class)
    fun join(vivoxChannelType: String)

    /**
     * Exits the present session
     */
    fun leave()

    /**
     * Enables or disables the microphone according to the state passed
     * @param channel The channel being joined.
     */
    @Throws(JSONException::class)
    fun toggleMic(channel: String)

    /**
     * Enables or disables other users' sound according to the state passed
     * @param channel The channel being joined.
     */
    @Throws(JSONException::class)
    fun toggleSound(channel: String)
}
