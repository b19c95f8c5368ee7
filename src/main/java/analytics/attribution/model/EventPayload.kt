/*
 * Base type for named events that carry a JSON payload.
 */
package analytics.attribution.model

import org.json.JSONObject

abstract class EventPayload {

    abstract val name: String
    /**
     * Created per instance and filled by subclass initializers.
     */
    val payload: JSONObject = JSONObject()

}
