/*
 * Logged in but not in a channel. Join moves to JoiningState, Leave drops back to ConnectedState,
 * and any other event, such as a repeated Login, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class LoggedInState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.Join -> {
                debugLog("(Vivox) Join event passed to LoggedIn State")
                JoiningState()
            }
            is VivoxEvent.Leave -> {
                debugLog("(Vivox) Leave event passed to LoggedIn State")
                ConnectedState()
            }
            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
