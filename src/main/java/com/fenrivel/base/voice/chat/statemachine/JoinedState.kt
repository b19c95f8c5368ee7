/*
 * In a channel. Leave steps back one level to LoggedInState and keeps the login, and any other
 * event, such as a second Join, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class JoinedState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.Leave -> {
                debugLog("(Vivox) Leave event passed to Joined State")
                LoggedInState()
            }
            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
