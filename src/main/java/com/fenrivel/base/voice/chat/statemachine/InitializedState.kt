/*
 * Set up with no connection. Connect moves to ConnectingState, while Leave and a repeated
 * Initialize both keep the machine here, so leaving twice or re-initializing does not desync it.
 * Any other event yields DesyncState.
 */
package com.fenrivel.base.voice.chat.statemachine

import app.logging.debugLog

class InitializedState: VivoxState {

    override fun consumeEvent(event: VivoxEvent): VivoxState {
        return when (event) {
            is VivoxEvent.Connect-> {
                debugLog("(Vivox) Connect event passed to Initialized State")
                ConnectingState()
            }
            is VivoxEvent.Leave -> {
                debugLog("(Vivox) Leave event passed to Initialized State")
                InitializedState()
            }
            is VivoxEvent.Initialize -> {
                debugLog("(Vivox) Initialize event passed to Initialized State")
                InitializedState()
            }

            else -> {
                debugLog("(Vivox) Invalid action $event passed to state $this")
                DesyncState()
            }
        }
    }
}
