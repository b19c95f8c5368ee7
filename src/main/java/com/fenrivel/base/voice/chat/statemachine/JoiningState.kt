/*
 * Waits for the join to be confirmed. JoinedSuccess moves to JoinedState, Leave cancels back to
 * LoggedInState without logging out, and any other event yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class JoiningState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
          is VivoxEvent.JoinedSuccess -> {
              debugLog("(Vivox) Joined event passed to Joining State")
                JoinedState()
          }
          is VivoxEvent.Leave -> {
              debugLog("(Vivox) Leave event passed to Joining State")
                LoggedInState()
          }
            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
