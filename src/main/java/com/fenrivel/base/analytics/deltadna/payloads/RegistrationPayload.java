package com.fenrivel.base.analytics.deltadna.payloads;

import app.logging.LogFilesKt;

import com.fenrivel.base.analytics.deltadna.BasePayload;
import com.fenrivel.base.analytics.deltadna.DeltaPlatform;

import org.json.JSONObject;

public class RegistrationPayload extends BasePayload {

    // MARK: - Properties

    public JSONObject payload3 = new JSONObject();
    private String registrationId;

    // MARK: - Constructor

    public RegistrationPayload(String registrationId) {
        this.registrationId = registrationId;
        buildPayload();
    }

    /**
     * Fills payload3 once, at construction, with the platform and the ID under the key
     * androidRegistrationID.
     */
    private void buildPayload() {
        try {
            payload3.put("platform", DeltaPlatform.PLATFORM);
            // JSONObject.put with a null value removes the mapping, so a null registrationId
            // leaves the key absent.
            payload3.put("androidRegistrationID", registrationId);
        } catch (Exception e) {
            LogFilesKt.debugLog(this, "Exception: Failed to create JSON object!");
        }
    }
}
