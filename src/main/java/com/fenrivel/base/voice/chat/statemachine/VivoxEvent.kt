/*
 * Inputs to the state machine, none carrying data; states match them by type, so any new instance
 * works.
 */
package com.fenrivel.base.voice.chat.statemachine

sealed class VivoxEvent {
    class Initialize: VivoxEvent()
    class Connect: VivoxEvent()
    class ConnectedSuccess: VivoxEvent()
    class Login: VivoxEvent()
    class LoggedInSuccess: VivoxEvent()
    class Join: VivoxEvent()
    class JoinedSuccess: VivoxEvent()
    class Leave: VivoxEvent()
}
