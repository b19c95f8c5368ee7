package com.fenrivel.base.voice.chat

/**
 * Errors reported to the web game in the vivoxError event, as its code and description.
 */
enum class VivoxError(val code: Int, val description: String) {
    joinFailed(1, "Joining the voice channel failed"),
    kickFailed(2, "Kicking the participant failed"),
    muteFailed(3, "Muting the participant failed"),
    toggleMicFailed(4, "Toggling the microphone failed"),
    toggleSoundFailed(5, "Toggling the sound failed"),
    incorrectJoinArguments(6, "Join needs a channel"),
    incorrectMuteArguments(7, "Mute needs an id and muted"),
    incorrectKickArguments(8, "Kick needs an id"),
    incorrectToggleMicArguments(9, "toggleMic needs enabled"),
    incorrectToggleSoundArguments(10, "toggleSound needs enabled")
}
