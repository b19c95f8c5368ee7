/*
 * Sends one event as JSON to the configured collect endpoint through an asynchronous HTTP task and
 * logs the outcome. The request body is DeltaEvent.toJson(), and the HTTP verb is the request
 * method's toString().
 */
package com.fenrivel.base.analytics.deltadna;

import android.content.Context;

import app.logging.LogFilesKt;

import com.fenrivel.base.network.HttpRequestTask;

import com.fenrivel.utils.helpers.NativeConfig;

public class DeltaRequestSender {

    // MARK: - Public Functions

    public void send(Context context, DeltaEventRequestMethod requestMethod, DeltaEvent deltaEvent) {
        // The collect URL and the environment key, joined by a slash.
        String url = NativeConfig.getInstance().getDeltaDnaCollectionUrl() + "/" + NativeConfig.getInstance().getDeltaDnaEnvKey();
        LogFilesKt.logContextMessage(context, "Sending request to DeltaDNA: " + deltaEvent.getEventName(), false);
        // The callback runs after the request finishes. Only 200 and 204 count as success, so a
        // 201 or a 500, for example, is logged as failed. Exceptions thrown while logging are
        // printed, not rethrown.
        new HttpRequestTask(requestMethod.toString(),
                url,
                deltaEvent.toJson().toString(),
                (responseCode, responseBody, error) -> {
                    try {
                        if (responseCode == 200 || responseCode == 204) {
                            LogFilesKt.logContextMessage(context, "DeltaDNA request was successful: " + deltaEvent.getEventName(), false);
                        } else {
                            LogFilesKt.logContextMessage(context, "DeltaDNA request failed: " + deltaEvent.getEventName(), false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).execute();
    }
}
