/*
 * Connected but not logged in. A Login request moves to LoggingInState, Leave falls back to
 * InitializedState, and any other event, such as a repeated Connect, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class ConnectedState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
          is VivoxEvent.Login -> {
              debugLog("(Vivox) Login event passed to Connected State")
                LoggingInState()
          }
          is VivoxEvent.Leave -> {
              debugLog("(Vivox) Leave event passed to Connected State")
                InitializedState()
          }
            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
