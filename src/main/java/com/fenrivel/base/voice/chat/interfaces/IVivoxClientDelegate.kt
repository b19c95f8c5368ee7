package com.fenrivel.base.voice.chat.interfaces

import com.fenrivel.base.voice.chat.VivoxError

/**
 * Higher-level listener with no status codes. Failures come only through error, and its
 * targetUserId may be null. Participant callbacks take the user ids that IVivoxClient reports.
 */
interface IVivoxClientDelegate {
    /**
     * Indicates that an error has occurred, with the user the failed action was aimed at.
     *
     * @param error         The Vivox error that occurred.
     * @param targetUserId  The user id the failed kick or mute was aimed at, if any.
     */
    fun error(error: VivoxError, targetUserId:String? = null)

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
     * @param userId The user id which is now speaking
     */
    fun onParticipantSpeaking(userId: String)

    /**
     * Triggered any time a vivox user connects/joins the group
     *
     * @param userId     The user id which has just joined the group
     * @param micEnabled Whether this device holds the microphone permission
     */
    fun onParticipantAdded(userId: String, micEnabled: Boolean)

    /**
     * Triggered any time a vivox user leaves the group
     *
     * @param userId  The user id which is no longer present in-call
     * @param reason  Why the user left
     */
    fun onParticipantRemoved(userId: String, reason: String)

    /**
     * Triggered any time a vivox user is muted or un-muted by the server
     *
     * @param userId  The user id which has been muted or un-muted
     * @param muted   True if the user is now muted
     * @param reason  Why the mute changed
     */
    fun onParticipantMuted(userId: String, muted: Boolean, reason: String)
}
