package com.fenrivel.base.voice.recorder.enums;

/** What the in-chat recorder does with the clip. */
public enum EVoiceRecordAction {
    Record,
    Discard,
    Sent,
    Cancel
}
