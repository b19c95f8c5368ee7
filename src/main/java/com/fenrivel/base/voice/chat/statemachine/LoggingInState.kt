/*
 * Waits for login confirmation. LoggedInSuccess moves to LoggedInState, and Leave falls back to
 * ConnectedState, undoing only the login attempt and keeping the connection. Any other event
 * yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class LoggingInState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.LoggedInSuccess -> {
                debugLog("(Vivox) LoggedInSuccess event passed to LoggingIn State")
                LoggedInState()
            }
            is VivoxEvent.Leave -> {
                debugLog("(Vivox) Leave event passed to LoggingIn State")
                ConnectedState()
            }
            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
