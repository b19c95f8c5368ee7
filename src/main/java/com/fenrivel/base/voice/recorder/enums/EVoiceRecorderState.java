package com.fenrivel.base.voice.recorder.enums;

/** States an in-game recording session reports to its listener. */
public enum EVoiceRecorderState {
    IDLE,
    RECORDING,
    FINISHED
}
