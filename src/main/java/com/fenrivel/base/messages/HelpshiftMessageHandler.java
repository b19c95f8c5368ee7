/*
 * Parses a support-desk command from Cordova arguments with BridgeActionParser and runs it on a
 * HelpshiftSupport passed in by the caller. It can show the conversation screen, show the FAQs or
 * request the unread message count.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import com.fenrivel.base.support.BridgeActionParser;
import com.fenrivel.base.support.HelpshiftBridgeAction;
import com.fenrivel.base.support.HelpshiftSupport;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class HelpshiftMessageHandler {

    private final String tag = "HelpshiftMessage";

    private Activity activity;
    private JSONArray args;
    private CallbackContext callbackContext;

    public HelpshiftMessageHandler(Activity activity, CallbackContext callbackContext, JSONArray args) {
        this.activity = activity;
        this.callbackContext = callbackContext;
        this.args = args;
    }

    /**
     * The HelpshiftSupport instance comes from the caller on each call rather than being stored,
     * so one handler can serve any instance.
     */
    public void handleAction(HelpshiftSupport helpshiftSupport) {
        HelpshiftBridgeAction helpshiftAction = new BridgeActionParser(args).holder.action;
        // A null action (one the parser did not produce) does nothing.
        if (helpshiftAction != null) {
            switch (helpshiftAction) {
                case ShowConversation:
                    helpshiftSupport.showConversation(activity);
                    break;
                case ShowFAQs:
                    helpshiftSupport.showFaqs(activity);
                    break;
                case GetUnreadMessagesCount:
                    // The unread count is produced by sendUnreadCount itself; this handler does
                    // not reply through callbackContext.
                    helpshiftSupport.sendUnreadCount();
                    break;
            }
        }
    }
}
