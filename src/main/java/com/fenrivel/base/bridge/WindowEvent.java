/*
 * Gives each bridge event the exact string that is dispatched to the web game, kept in a public
 * final field that callers read directly.
 */
package com.fenrivel.base.bridge;

/**
 * Document events fired into the web game; `name` is the event name that JS listens for.
 */
public enum WindowEvent {
    BackButtonPressed("BackButtonPressed"),
    HelpshiftSupportSessionHasBegun("HelpshiftSupportSessionHasBegun"),
    HelpshiftSupportUnreadMessages("HelpshiftSupportUnreadMessages"),
    vivoxError("vivoxError"),
    vivoxLocalMicToggled("vivoxLocalMicToggled"),
    vivoxLocalSoundToggled("vivoxLocalSoundToggled"),
    vivoxParticipantAdded("vivoxParticipantAdded"),
    vivoxParticipantJoined("vivoxParticipantJoined"),
    vivoxParticipantLeft("vivoxParticipantLeft"),
    vivoxParticipantMuted("vivoxParticipantMuted"),
    vivoxParticipantRemoved("vivoxParticipantRemoved"),
    vivoxParticipantSpeaking("vivoxParticipantSpeaking");

    /**
     * Each string equals its constant's identifier, so this field and the built-in name() give the
     * same text; renaming one without the other would split them.
     */
    public final String name;

    WindowEvent(String name) {
        this.name = name;
    }
}
