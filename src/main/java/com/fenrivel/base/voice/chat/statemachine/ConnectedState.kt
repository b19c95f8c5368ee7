package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class ConnectedState : VivoxState {

    /**
     * Leave drops back to InitializedState, not Idle, so a later Connect needs no new Initialize.
     */
    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
          is VivoxEvent.Login -> {
              debugLog(this, "(Vivox) Login event passed to Connected State")
                LoggingInState()
          }
          is VivoxEvent.Leave -> {
              debugLog(this, "(Vivox) Leave event passed to Connected State")
                InitializedState()
          }
            else -> {
                debugLog(this, "(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
