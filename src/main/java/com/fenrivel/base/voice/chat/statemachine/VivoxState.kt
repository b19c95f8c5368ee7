/*
 * Each state returns the next state object rather than changing itself.
 */
package com.fenrivel.base.voice.chat.statemachine

interface VivoxState {
    fun consumeEvent(event: VivoxEvent): VivoxState
}
