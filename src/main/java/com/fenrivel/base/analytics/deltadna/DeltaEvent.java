/*
 * Holds one analytics event's fields and turns them into a JSON object for sending. The request
 * sender reads the name for its log lines and the JSON as the request body. Fields are set once in
 * the constructor and have no setters.
 */
package com.fenrivel.base.analytics.deltadna;

import androidx.annotation.Nullable;

import app.logging.LogFilesKt;

import org.json.JSONObject;

public class DeltaEvent {

    // MARK: - Properties

    private String eventName;
    private JSONObject eventParams;
    private String eventTimestamp;
    private String eventUUID;
    private String sessionID;
    private String userID;

    // MARK: - Constructor

    public DeltaEvent(String eventName, JSONObject eventParams, @Nullable String eventTimestamp, @Nullable String eventUUID, @Nullable String sessionID, String userID) {
        this.eventName = eventName;
        this.eventParams = eventParams;
        this.eventTimestamp = eventTimestamp;
        this.eventUUID = eventUUID;
        this.sessionID = sessionID;
        this.userID = userID;
    }

    // MARK: - Functions

    String getEventName() {
        return eventName;
    }

    /**
     * Timestamp, UUID and session ID are written only when non-null, so absent values leave their
     * keys out instead of writing JSON null. On a JSON error the object built so far is returned
     * and may lack the later keys.
     */
    JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("eventName", eventName);
            jsonObject.put("eventParams", eventParams);
            if (eventTimestamp != null) {
                jsonObject.put("eventTimestamp", eventTimestamp);
            }
            if (eventUUID != null) {
                jsonObject.put("eventUUID", eventUUID);
            }
            if (sessionID != null) {
                jsonObject.put("sessionID", sessionID);
            }
            jsonObject.put("userID", userID);
        } catch (Exception e) {
            LogFilesKt.debugLog(this, "Exception: Failed to create JSON object!");
        }
        return jsonObject;
    }
}
