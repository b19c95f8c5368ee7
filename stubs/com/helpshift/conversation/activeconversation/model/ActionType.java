// Stand-in for Helpshift's com.helpshift.conversation.activeconversation.model.ActionType (the SDK
// can't be had here): the kind of action button a user taps in a conversation.
package com.helpshift.conversation.activeconversation.model;

public enum ActionType {
    CALL,
    LINK
}
