/*
 * Logs the user out of every connected service in one call: Google, Twitter, a scheduled
 * notification, Facebook and the support desk.
 */
package com.fenrivel.base.messages;

import android.app.Activity;

import com.fenrivel.base.social.FacebookConnect;
import com.fenrivel.base.social.GoogleSignIn;
import com.fenrivel.base.social.TwitterLogin;
import com.fenrivel.base.support.HelpshiftSupport;
import com.fenrivel.utils.notifications.NotificationHelper;

import org.apache.cordova.CallbackContext;

public class LogoutMessageHandler {

    private final String tag = "LogoutMessage";

    private Activity activity;
    private CallbackContext callbackContext;

    public LogoutMessageHandler(Activity activity, CallbackContext callbackContext) {
        this.activity = activity;
        this.callbackContext = callbackContext;
    }

    /**
     * The steps run in a fixed order, and an exception from any step stops the ones after it.
     */
    public void performLogout(HelpshiftSupport helpshiftSupport, FacebookConnect facebookConnect) {
        GoogleSignIn.instance.signOut();
        TwitterLogin.instance.logout();
        // Cancels only the notification with id 100; any others stay.
        new NotificationHelper(activity).cancelNotification(100);
        facebookConnect.logout();
        helpshiftSupport.logoutUser();
    }
}
