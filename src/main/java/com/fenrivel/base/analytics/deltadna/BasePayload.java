/*
 * Gives subclasses one shared, public JSON object to fill as payload.
 */
package com.fenrivel.base.analytics.deltadna;

import org.json.JSONObject;

public class BasePayload {

    // MARK: - Properties

    public JSONObject payload = new JSONObject();
}
