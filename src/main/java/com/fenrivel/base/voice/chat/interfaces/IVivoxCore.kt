/*
 * Commands sent down to the Vivox SDK. None of them return a result except
 * getErrorCodeDescription, so outcomes arrive later through the IVivoxClient passed to initSDK.
 */
package com.fenrivel.base.voice.chat.interfaces

interface IVivoxCore {
    // SDK
    fun initSDK(apiKey: String, issuer: String, domain: String, connector: String, sessionGroupHandler: String, delegate: IVivoxClient)
    fun uninitialize()
    // Post login
    fun logout(accountName: String)
    // Post connect
    fun disconnect()
    fun login(accountName: String, fromUri: String, loginToken: String = "")
    fun connect()
    /**
     * moderator has no default but follows joinToken, which does, so a caller who leaves out the
     * token must pass moderator by name.
     */
    fun join(accountName: String, channelName: String, fromUri: String, channelUri: String, joinToken: String = "", moderator: Boolean)
    fun leave(channelName: String)
    fun toggleMic(accountName: String, enabled: Boolean)
    fun toggleSound(accountName: String, enabled: Boolean)
    fun mute(accountName: String, participantId: String, muted: Boolean, fromUri: String,
             channelName: String, channelUri: String, muteToken: String = "", moderator: Boolean = false)
    fun getErrorCodeDescription(errorCode: Int): String
    fun kick(accountName: String, participantId: String, fromUri: String, channelUri: String,
             channelName: String, kickToken: String = "")
    fun startPolling()
    fun stopPolling()
}
