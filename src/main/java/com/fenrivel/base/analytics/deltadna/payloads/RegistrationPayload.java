package com.fenrivel.base.analytics.deltadna.payloads;

import app.logging.LogFilesKt;

import com.fenrivel.base.analytics.deltadna.BasePayload;
import com.fenrivel.base.analytics.deltadna.DeltaPlatform;

public class RegistrationPayload extends BasePayload {

    // MARK: - Properties

    private String registrationId;

    // MARK: - Constructor

    public RegistrationPayload(String registrationId) {
        this.registrationId = registrationId;
        buildPayload();
    }

    /**
     * Fills payload once, at construction, with the platform and the ID under the key
     * androidRegistrationID.
     */
    private void buildPayload() {
        try {
            payload.put("platform", DeltaPlatform.PLATFORM);
            // JSONObject.put with a null value removes the mapping, so a null registrationId
            // leaves the key absent.
            payload.put("androidRegistrationID", registrationId);
        } catch (Exception e) {
            LogFilesKt.debugLog(this, "Exception: Failed to create JSON object!");
        }
    }
}
