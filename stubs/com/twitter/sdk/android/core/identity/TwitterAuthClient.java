// Stand-in for Twitter Kit's TwitterAuthClient: authorize starts the Twitter sign-in screen for a
// result (request code 140); a RESULT_OK result carries the token, secret, user id and screen name
// (extras named as in Twitter Kit), makes that session the active one and reaches the callback.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_AUTH_ERROR = "auth_error";

    private final TwitterCore twitterCore;
    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        twitterCore = TwitterCore.getInstance();
    }

    public int getRequestCode() {
        TwitterAuthConfig authConfig = twitterCore.getAuthConfig();
        return authConfig == null ? TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE : authConfig.getRequestCode();
    }

    /**
     * A null callback is accepted here and fails only later in onActivityResult, while Twitter
     * Kit's authorize rejects it with an IllegalArgumentException.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity.isFinishing()) {
            Log.e("Twitter", "Cannot authorize, activity is finishing.");
            return;
        }
        if (pendingCallback != null) {
            Log.w("Twitter", "Authorize already in progress");
            return;
        }
        pendingCallback = callback;
        // Only the web sign-in screen is started here, while Twitter Kit first tries single
        // sign-on through an installed Twitter app.
        activity.startActivityForResult(new Intent()
                .setClassName(activity, "com.twitter.sdk.android.core.identity.OAuthActivity"), getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingCallback == null || requestCode != getRequestCode()) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterSession session = new TwitterSession(
                    new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_TOKEN_SECRET)),
                    data.getLongExtra(EXTRA_USER_ID, 0L), data.getStringExtra(EXTRA_SCREEN_NAME));
            twitterCore.getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else if (data != null && data.hasExtra(EXTRA_AUTH_ERROR)) {
            callback.failure(new TwitterException(data.getStringExtra(EXTRA_AUTH_ERROR)));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
