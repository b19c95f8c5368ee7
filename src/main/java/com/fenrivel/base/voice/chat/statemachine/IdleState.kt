/*
 * Starting state before the SDK is set up. Only Initialize advances, to InitializedState, and any
 * other event, such as an early Connect, yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class IdleState : VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
          is VivoxEvent.Initialize -> {
              debugLog("(Vivox) Initialize event passed to Idle State")
              InitializedState()
          }
            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
