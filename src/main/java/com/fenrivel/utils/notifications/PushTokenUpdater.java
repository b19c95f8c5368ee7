/*
 * Sends the push token to two places: as a notificationServices analytics event through
 * DeltaRequestSender, and to the backend through SetPushTokenRequest, whose callback logs the
 * outcome. Both senders return early on a null or empty token. The two are independent, so a
 * caller may use either or both.
 */
package com.fenrivel.utils.notifications;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.logging.LogFilesKt;

import com.fenrivel.base.analytics.deltadna.DeltaEvent;
import com.fenrivel.base.analytics.deltadna.DeltaEventName;
import com.fenrivel.base.analytics.deltadna.DeltaEventRequestMethod;
import com.fenrivel.base.analytics.deltadna.DeltaRequestSender;
import com.fenrivel.base.analytics.deltadna.payloads.RegistrationPayload;
import com.fenrivel.base.network.requests.SetPushTokenRequest;
import com.fenrivel.base.user.UserSessionManager;

public class PushTokenUpdater {

    private Context context;
    public PushTokenUpdater(@NonNull Context context) {
        this.context = context;
    }

    /**
     * An exception takes precedence. Otherwise only status 200 or 204 counts as success, and every
     * other code is logged as a failure.
     */
    private void onTokenUpdateResult(Integer statusCode, String response, Exception exception) {
       if (exception == null) {
           if (!(statusCode == 200 || statusCode == 204)) {
               LogFilesKt.logContextMessage(context, "Push token failed to update on the server", false);
               return;
           }
           LogFilesKt.logContextMessage(context, "Push token sent successfully to the server", false);
       } else {
           LogFilesKt.logContextMessage(context, "Error while updating push token: " + exception.toString(), false);
       }
    }

    public void sendTokenToDeltaDna(String token) {
        if (token == null || token.isEmpty())
            return;

        LogFilesKt.logContextMessage(context, "Sending Firebase push token to DeltaDNA", false);

        RegistrationPayload registrationPayload = new RegistrationPayload(token);
        // Session and user ids are read from the session manager's user data without a check, so a
        // user must already be loaded.
        DeltaEvent event = new DeltaEvent(
                DeltaEventName.notificationServices.name(),
                registrationPayload.payload,
                null,
                null,
                UserSessionManager.INSTANCE.getUserData().getAnalytics().getSessionId(),
                UserSessionManager.INSTANCE.getUserData().getAnalytics().getUserId());

        DeltaRequestSender sender = new DeltaRequestSender();
        sender.send(context,DeltaEventRequestMethod.POST, event);
    }

    public void sendTokenToServer(String token) {
        if (token == null || token.isEmpty())
            return;

        LogFilesKt.logContextMessage(context, "Sending Firebase push token to server", false);

        Uri.Builder uriBuilder = new Uri.Builder();
        // The token travels as the pushToken query parameter of this builder, which is passed to
        // the request.
        uriBuilder.appendQueryParameter("pushToken", token);

        // The lambda forwards the request result to onTokenUpdateResult, so the outcome is only
        // logged.
        SetPushTokenRequest setPushTokenRequest = new SetPushTokenRequest((statusCode,
                                                                           response,
                                                                           exception) ->
        {
            onTokenUpdateResult(statusCode, response, exception);
        }, context, uriBuilder);

        setPushTokenRequest.execute();
    }
}
