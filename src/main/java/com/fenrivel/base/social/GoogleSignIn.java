/*
 * Bridges Cordova actions to Google Sign-In through one shared instance. setup must run first to
 * build a GoogleApiClient that requests an ID token for the configured web client id, and connect
 * must then open that client before execute dispatches any action. execute stores the caller's
 * CallbackContext, and later replies go to that stored context, including the result parsed in
 * onActivityResult after the sign-in screen. Sign-in state lives in the signedIn flag and in the
 * Google user id persisted through AppConfig.
 */
package com.fenrivel.base.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.logging.LogFilesKt;
import com.fenrivel.utils.helpers.AppConfig;
import com.fenrivel.utils.helpers.NativeConfig;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.safedk.android.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignIn {
    /**
     * Shared instance whose fields carry state between calls, so setup, connect, execute and
     * onActivityResult must all reach this same object.
     */
    public static GoogleSignIn instance = new GoogleSignIn();

    private Context context;
    private Activity activity;
    private GoogleApiClient client;
    /**
     * Overwritten by each execute call, so replies from login, onActivityResult and the send
     * methods go to the most recent caller.
     */
    private CallbackContext callbackContext;

    private Boolean initialized = false;
    private Boolean signedIn = false;

    /**
     * Replies with {"userId": id} from the persisted id and marks the session signed in, or with
     * an error when the stored id is empty.
     */
    private void sendUserId() {
        String userId = AppConfig.INSTANCE.getGoogleUserId();
        if (userId.isEmpty()) {
            callbackContext.error("Google User ID is empty");
        } else {
            try {
                JSONObject success = new JSONObject();
                success.put("userId", userId);

                signedIn = true;
                callbackContext.success(success);
            } catch (JSONException e) {
                callbackContext.success(e.getLocalizedMessage());
            }
        }
    }

    private void sendSignInState() {
        try {
            JSONObject success = new JSONObject();
            success.put("signedIn", signedIn);

            callbackContext.success(success);
        } catch (JSONException e) {
            callbackContext.error(e.getLocalizedMessage());
        }
    }

    private void login(Boolean silent) {
        if (initialized && client.isConnected()) {
            // Clears the previously chosen account and reconnects, so the next sign-in asks for an
            // account again instead of reusing the last one.
            client.clearDefaultAccountAndReconnect();

            if (silent) {
                Auth.GoogleSignInApi.silentSignIn(client);
            } else {
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(client);

                // onActivityResult does not compare the request code, so it parses any Intent the
                // host passes it as a sign-in result.
                startActivityForResultSafely(activity, signInIntent, 2001);
            }
        } else {
            callbackContext.error("Connection with GoogleSignInApi not established yet");
            LogFilesKt.debugLog(this, "Not initialized or not connected yet.");
        }
    }

    /**
     * Starts the asynchronous connection once; calls made while connected or connecting, or before
     * setup, only log.
     */
    public void connect() {
        if (initialized) {
            if (!client.isConnected() && !client.isConnecting() && client != null) {
                client.connect();
            } else {
                LogFilesKt.debugLog(this, "Connecting or already connected");
            }
        } else {
            LogFilesKt.debugLog(this, "Not initialized. Call 'setup' before using this method");
        }
    }

    /**
     * Clears the Google session, the persisted user id and the flag without replying, so an
     * execute("signOut") caller receives no callback.
     */
    public void signOut() {
        Auth.GoogleSignInApi.signOut(client);
        AppConfig.INSTANCE.setGoogleUserId(null);
        signedIn = false;
    }

    /**
     * On success, replies with the ID token requested in setup, the account id and the photo URL,
     * and stores the id so getId can return it later.
     */
    public void onActivityResult(int requestCode, Intent data) {
        try {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (result.isSuccess()) {
                GoogleSignInAccount account = result.getSignInAccount();

                signedIn = true;

                JSONObject success = new JSONObject();

                success.put("accessToken", account.getIdToken());
                success.put("googleId", account.getId());
                // An account without a photo gives a null URL, and JSONObject.put with null leaves
                // the key out.
                success.put("googleAvatar", account.getPhotoUrl());

                AppConfig.INSTANCE.setGoogleUserId(account.getId());

                callbackContext.success(success);
            } else {
                // Status code 8 retries with the interactive sign-in
                if (result.getStatus().getStatusCode() == CommonStatusCodes.INTERNAL_ERROR) {
                    // The retry goes through login, which itself requires a connected client, so a
                    // disconnected client turns it into an error reply.
                    login(false);
                } else {
                    callbackContext.error("User cancelled login");
                    LogFilesKt.debugLog(this, "User cancelled login");
                }
            }
        }  catch (Exception e) {
            LogFilesKt.debugLog(this, "Failed to get token");

            if (callbackContext != null) {
                callbackContext.error("Failed to get Google token or failed to get SignIn result");
            }

        }
    }

    /**
     * Before setup the caller gets no reply at all, only a log entry; after setup, a disconnected
     * client gets an error reply.
     */
    public void execute(final String action, CallbackContext callbackContext) {
        this.callbackContext = callbackContext;

        if (initialized) {
            if (client.isConnected()) {
                switch (action) {
                    case "login":
                        this.login(false);
                        break;

                    case "signOut":
                        this.signOut();
                        break;

                    case "getId":
                        this.sendUserId();
                        break;

                    case "isSignIn":
                        this.sendSignInState();
                        break;

                    default:
                        this.callbackContext.error("Unknown Google action");
                        LogFilesKt.debugLog(this, "Unknown Google action:" + action);
                        break;
                }
            } else {
                this.callbackContext.error("Google Play Services not connected");
            }
        } else {
            LogFilesKt.debugLog(this, "Not initialized. Call 'setup' before using this method");
        }
    }

    public void setup(Context _context) {
        this.context = _context;
        // The cast requires an Activity, or a ClassCastException is thrown; context and activity
        // are replaced on every call, while the client is built only on the first.
        this.activity = (Activity)_context;

        if (!initialized) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(NativeConfig.getInstance().getGoogleWebClientId())
                    .build();

            client = new GoogleApiClient.Builder(context)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();

            initialized = true;

            LogFilesKt.logContextMessage(_context, "Initialized successfully.", true);
        } else {
            LogFilesKt.logContextMessage(_context, "Already initialized.", true);
        }
    }

    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped without any reply to the caller.
        if (intent == null) return;

        activity.startActivityForResult(intent, requestCode);
    }
}
