package com.fenrivel.base.voice.chat.interfaces

import com.fenrivel.base.voice.chat.VivoxError

/**
 * Higher-level listener with no status codes. Failures come only through error, and its message
 * may be null. Participant callbacks take usernames plus an account string, not the participant
 * URIs that IVivoxClient reports.
 */
interface IVivoxClientDelegate {
    /**
     * Indicates that an error has occurred with a user-readable error message.
     *
     * @param errorCode   The Vivox error that occurred.
     * @param errorString  A user readable error message.
     */
    fun error(errorCode: VivoxError, errorString:String? = null)

    /**
     * Indicates that the user has joined the channel/room to which they are connecting.
     */
    fun onParticipantJoined()

    /**
     * Indicates that the user has left the channel/room which they've joined.
     */
    fun onParticipantLeft()

    /**
     * Indicates the microphone has been toggled.
     *
     * @param enabled True if enabled, false if disabled
     */
    fun onMicToggled(enabled: Boolean)

    /**
     * Indicates the sound has been toggled.
     *
     * @param enabled True if enabled, false if disabled.
     */
    fun onSoundToggled(enabled: Boolean)

    /**
     * Triggered any time the user speaking with the callback changes, indicating the new speaking user.
     *
     * @param username The username which is now speaking
     */
    fun onParticipantSpeaking(username: String)

    /**
     * Triggered any time a vivox user connects/joins the group
     *
     * @param userAdded The username which has just joined the group
     * @param friendly  Flag reported for the added user
     */
    fun onParticipantAdded(userAdded: String, friendly: Boolean)

    /**
     * Triggered any time a vivox user leaves the group
     *
     * @param userRemoved      The username which is no longer present in-call
     * @param affectedAccount  The affected account
     */
    fun onParticipantRemoved(userRemoved: String, affectedAccount: String)

    /**
     * Triggered any time a vivox user is muted or un-muted by the server
     *
     * @param userAffected    The username which has been muted or un-muted
     * @param nowMuted        True if the user is now muted
     * @param affectedAccount The affected account
     */
    fun onParticipantMuted(userAffected: String, nowMuted: Boolean, affectedAccount: String)
}
