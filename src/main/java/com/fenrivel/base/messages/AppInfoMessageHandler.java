/*
 * Builds a JSON object describing the app, its launch parameters, attribution channel and OS
 * release, and returns it through a Cordova CallbackContext. Values come from AppConfig,
 * LaunchParameters, a Koin-injected attribution SDK and Build.VERSION.
 */
package com.fenrivel.base.messages;

import android.os.Build;

import analytics.attribution.model.AttributionSdk;
import app.logging.LogFilesKt;

import com.fenrivel.utils.environment.LaunchParameters;
import com.fenrivel.utils.helpers.AppConfig;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;

import kotlin.Lazy;

public class AppInfoMessageHandler {

    private CallbackContext callbackContext;

    /**
     * Resolved from Koin only on the first getValue call in sendAppInfo.
     */
    private final Lazy<AttributionSdk> attributionSdk = KoinJavaComponent.inject(AttributionSdk.class);

    public AppInfoMessageHandler(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void sendAppInfo() {
        try {
            JSONObject info = new JSONObject();

            // App info
            info.put("appVersion", "4.13.0.170");
            info.put("environment", "production");
            info.put("releaseVersion", AppConfig.INSTANCE.getAppCurrentVersion());
            // deviceId and advertisingId carry the same AppConfig value.
            info.put("deviceId", AppConfig.INSTANCE.getAdvertId());
            info.put("advertisingId", AppConfig.INSTANCE.getAdvertId());
            info.put("uid", AppConfig.INSTANCE.getUserId());

            // Launch info
            info.put("forwardTo", LaunchParameters.Companion.getAction());
            info.put("affiliateId", LaunchParameters.Companion.getCampaign());
            info.put("referralId", LaunchParameters.Companion.getSource());
            info.put("data", LaunchParameters.Companion.getPayload());
            info.put("route", LaunchParameters.Companion.getContent());

            info.put("acquisitionChannel", attributionSdk.getValue().getAcquisitionChannel());

            // System info
            info.put("osVersion", Build.VERSION.RELEASE);

            callbackContext.success(info);
        } catch (Exception e) {
            // On any exception only a debug log is written, and the callback is never completed.
            LogFilesKt.debugLog(this, "Exception " + e.getLocalizedMessage());
        }
    }
}
