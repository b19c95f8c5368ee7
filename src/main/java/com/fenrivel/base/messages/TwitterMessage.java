/*
 * Starts a Twitter login as soon as the object is constructed, for bridge requests whose args[0]
 * action is "login". Any other action is rejected through the callback. Exceptions, such as those
 * from missing arguments, become callback errors with their localized message.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.base.social.TwitterLogin;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class TwitterMessage {
    private Context context;
    private Activity activity;
    private CallbackContext callback;

    private final String tag = TwitterMessage.class.getSimpleName();

    private JSONArray args;

    public TwitterMessage(Context context, Activity activity, CallbackContext callback, JSONArray args) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        this.args = args;
        login();
    }

    private void login() {
        try {
            String action = args.getJSONObject(0).getString("action");
            switch (action) {
                case "login":
                    break;
                default:
                    callback.error("Unknown action received");
                    return;
            }
            // TwitterLogin receives the callback, so any result after this point comes from it,
            // not from this class.
            TwitterLogin.instance.login(activity, callback);
        } catch (Exception ex) {
            callback.error(ex.getLocalizedMessage());

        }

    }
}
