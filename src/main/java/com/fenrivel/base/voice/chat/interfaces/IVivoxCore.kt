package com.fenrivel.base.voice.chat.interfaces

interface IVivoxCore {
    // SDK
    fun initSDK(server: String, tokenKey: String, tokenIssuer: String, user: String, channel: String, client: IVivoxClient)
    fun uninitialize()
    // Post login
    fun logout(sessionHandle: String)
    // Post connect
    fun disconnect()
    fun login(user: String, accountName: String, extra: String = "")
    /**
     * This call must precede login, because the state machine accepts Login only from
     * ConnectedState.
     */
    fun connect()
    /**
     * Join is accepted only from LoggedInState, so login must have succeeded first.
     */
    fun join(channelID: String, channelURI: String, inputDevice: String, outputDevice: String, displayName: String = "", isHost: Boolean)
    fun leave(sessionGroupHandle: String)
    fun toggleMic(sessionGroupHandle: String, newState: Boolean)
    fun toggleSound(sesssionGroupHandle: String, newState: Boolean)
    fun mute(participantURI: String, sessionHandle: String, muted: Boolean, channel: String,
             partipantName: String, accountName: String, displayName: String = "", muteForAll: Boolean = false)
    fun getErrorCodeDescription(errorcode: Int): String
    fun kick(participantURI: String, sessionHandle: String, session: String, channel: String,
             participantName: String, displayName: String = "")
    fun startPolling()
    fun stopPolling()
}
