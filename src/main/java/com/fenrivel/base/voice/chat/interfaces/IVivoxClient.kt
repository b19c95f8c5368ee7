package com.fenrivel.base.voice.chat.interfaces

/**
 * Callbacks from the Vivox SDK layer. Most events carry the SDK's status code and message, so the
 * event name alone does not say whether the step succeeded; check the code. Participant events
 * carry only a user id. The optional reason defaults to an empty string when the caller has none.
 */
interface IVivoxClient {
    /**
     * Free-form log output. It carries no status code, so it cannot signal success or failure.
     */
    fun onLog(text: String)

    /**
     * Event which occurs when the Vivox client has finished initializing its backend objects
     */
    fun didInitialize(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when the Vivox client has logged in
     */
    fun didLogin(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when the Vivox client has logged out
     */
    fun didLogout(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when the Vivox client has connected
     */
    fun didConnect(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when the Vivox client has disconnected
     */
    fun didDisconnect(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when the Vivox client has joined
     */
    fun didJoin(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when the Vivox client has left
     */
    fun didLeft(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when a user has been muted for this client only
     */
    fun onUserMuteForMe(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when we have logged out
     */
    fun onLogout(statusCode: Int, statusMessage: String)

    /**
     * Event which occurs when we have toggled our microphone
     *
     * @param enabled
     */
    fun onMicToggled(statusCode: Int, statusMessage: String, enabled: Boolean)

    /**
     * Event which occurs when we have toggled local sound ("deafen ourselves")
     *
     * @param newSoundEnabled
     */
    fun onSoundToggled(statusCode: Int, statusMessage: String, newSoundEnabled: Boolean)


    /**
     * Event which occurs when a new participant is added to a session group
     */
    fun onParticipantAdded(userId: String)

    /**
     * Event which occurs when a participant leaves the session group
     */
    fun onParticipantRemoved(userId: String, reason: String = "")

    /**
     * Event which occurs when a participant is muted or unmuted
     */
    fun onParticipantMuted(userId: String, muted: Boolean, reason: String = "")

    /**
     * Event which occurs when a participant starts or stops speaking
     */
    fun onParticipantSpeaking(userId: String)

    /**
     * Event which occurs when a session group is added
     */
    fun onSessionGroupAdded(statusCode: Int, statusMessage: String)
}
