package com.fenrivel.base.voice.recorder.enums;

/** Which recorder panel a voiceRecorder message drives: "manual" is InChat, "auto" is InGame. */
public enum EVoiceTypes {
    InChat,
    InGame
}
