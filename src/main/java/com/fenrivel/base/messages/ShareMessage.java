/*
 * Shares text through ShareHelper as soon as the object is constructed. The text defaults to the
 * localized invite text filled in with the user's invite code, and args[0].text replaces it when
 * present. args[0].scheme is passed along when it can be read; otherwise the share runs with a
 * null scheme.
 */
package com.fenrivel.base.messages;

import android.app.Activity;
import android.content.Context;

import com.fenrivel.base.user.UserSessionManager;
import com.fenrivel.base.social.ShareHelper;
import com.fenrivel.vipspades.R;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

import static app.logging.LogFilesKt.logContextException;

public class ShareMessage {
    private Context context;
    private Activity activity;
    private CallbackContext callback;
    private JSONArray args;

    public ShareMessage(Context context, Activity activity, CallbackContext callback, JSONArray args) {
        this.context = context;
        this.activity = activity;
        this.callback = callback;
        this.args = args;
        share();
    }

    private void share() {
        // The default text is built before args are read, so user session data must be available
        // even when text is supplied.
        String text = String.format(
                activity.getResources().getString(R.string.native_invite_text),
                UserSessionManager.INSTANCE.getUserData().getUserProfile().getInviteCode());
        String scheme = null;
        try {
            text = args.getJSONObject(0).getString("text");
        } catch (Exception ex) {
            logContextException(context, ex, false);
        }
        try {
            ShareHelper.share(text, args.getJSONObject(0).getString("scheme"), activity);
            // Any exception here, including one thrown by ShareHelper.share itself, falls through
            // to a second share with a null scheme.
            return;
        } catch (Exception ex) {
            logContextException(context, ex, false);
        }
        ShareHelper.share(text, scheme, activity);
    }
}
