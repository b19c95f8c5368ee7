package com.fenrivel.base.support;

/**
 * The support actions the game sends with "helpShift", as BridgeActionParser names them.
 */
public enum HelpshiftBridgeAction {
    ShowFAQs,
    ShowConversation,
    GetUnreadMessagesCount
}
