/*
 * Waits for the SDK to confirm a connect. ConnectedSuccess moves to ConnectedState, Leave aborts
 * back to InitializedState, and any other event, including a second Connect, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class ConnectingState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
          is VivoxEvent.ConnectedSuccess -> {
              debugLog("(Vivox) ConnectedSuccess event passed to Connecting State")
                ConnectedState()
          }
          is VivoxEvent.Leave -> {
              debugLog("(Vivox) Leave event passed to Connecting State")
                InitializedState()
          }
            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
