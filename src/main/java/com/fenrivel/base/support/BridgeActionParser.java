/*
 * Turns the first object of a Cordova argument array into a support action stored in holder. The
 * constructor creates holder before parsing, so holder itself is always set. An unknown action, a
 * missing key or an empty array only logs and leaves holder.action null.
 */
package com.fenrivel.base.support;

import app.logging.LogFilesKt;
import org.json.JSONArray;

public class BridgeActionParser {
    public BridgeActionHolder holder;

    private void parseAction(JSONArray args) {
        try {
            // Expects arguments shaped like [{"action": "showConversation"}]; further objects are
            // ignored.
            String actionStr = args.getJSONObject(0).getString("action");

            switch (actionStr) {
                case "showFAQs":
                    holder.action = HelpshiftBridgeAction.ShowFAQs;
                    break;
                case "showConversation":
                    holder.action = HelpshiftBridgeAction.ShowConversation;
                    break;
                case "getUnreadMessagesCount":
                    holder.action = HelpshiftBridgeAction.GetUnreadMessagesCount;
                    break;
                default:
                    LogFilesKt.debugLog(this, "Received unknown action");
                    break;
            }
        } catch (Exception e) {
            LogFilesKt.debugLog(this, "Some or all of the arguments failed to process properly!");
        }
    }

    public BridgeActionParser(JSONArray args) {
        this.holder = new BridgeActionHolder();
        this.parseAction(args);
    }
}
