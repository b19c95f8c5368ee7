/*
 * Holds the machine after an out-of-order event. It recovers only on a success event (joined,
 * connected or logged in), jumping straight to that state, while every other event, Leave
 * included, keeps it desynced.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class DesyncState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.JoinedSuccess -> JoinedState()
            is VivoxEvent.ConnectedSuccess -> ConnectedState()
            is VivoxEvent.LoggedInSuccess -> LoggedInState()

            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
