/*
 * Runs Twitter authorization for Cordova callers through one shared TwitterAuthClient. login
 * starts the flow and answers the callback with the session's token, token secret, user id and
 * user name, or with the failure message. The host must hand its activity results to
 * onActivityResult so that same client can complete the flow.
 */
package com.fenrivel.base.social;

import android.app.Activity;
import android.content.Intent;

import app.logging.LogFilesKt;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class TwitterLogin {
    public static TwitterLogin instance = new TwitterLogin();

    private TwitterAuthClient authClient = new TwitterAuthClient();

    public void login(final Activity activity, final CallbackContext callbackContext) {
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                try {
                    JSONObject success = new JSONObject();

                    success.put("accessToken", twitterSessionResult.data.getAuthToken().token);
                    success.put("accessTokenSecret", twitterSessionResult.data.getAuthToken().secret);
                    // The numeric user id is sent as a string.
                    success.put("twitterUserId", String.valueOf(twitterSessionResult.data.getUserId()));
                    success.put("twitterUserName", twitterSessionResult.data.getUserName());

                    callbackContext.success(success);
                } catch (Exception e) {
                    LogFilesKt.logActivityException(activity, e, false);
                }
            }

            @Override
            public void failure(TwitterException e) {
                callbackContext.error(e.getLocalizedMessage());

                LogFilesKt.logActivityException(activity, e, false);
            }
        });
    }

    /**
     * Clears only the active session kept by TwitterCore; no callback is involved.
     */
    public void logout() {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        authClient.onActivityResult(requestCode, resultCode, intent);
    }
}
