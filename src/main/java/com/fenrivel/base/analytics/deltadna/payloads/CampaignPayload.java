package com.fenrivel.base.analytics.deltadna.payloads;

import app.logging.LogFilesKt;

import com.fenrivel.base.analytics.deltadna.BasePayload;
import com.fenrivel.base.analytics.deltadna.DeltaPlatform;

public class CampaignPayload extends BasePayload {

    // MARK: - Properties

    private int campaignId;

    // MARK: - Constructor

    public CampaignPayload(int campaignId) {
        this.campaignId = campaignId;
        // The payload is built once here. payload is public and mutable, so later changes by
        // callers are kept.
        buildPayload();
    }

    private void buildPayload() {
        try {
            this.payload.put("platform", DeltaPlatform.PLATFORM);
            this.payload.put("campaignId", campaignId);
        } catch (Exception e) {
            // After a JSON error payload may be empty or hold only the platform.
            LogFilesKt.debugLog(this, "Exception: Failed to create JSON object!");
        }
    }
}
