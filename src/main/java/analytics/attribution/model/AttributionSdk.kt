package analytics.attribution.model

import android.app.Application
import android.content.Context
import android.net.Uri

interface AttributionSdk {
    val appId : String
    /**
     * onFailure takes no arguments, so callers get no error detail.
     */
    fun init2(
        application: Application,
        context: Context,
        key: String,
        isDebug: Boolean,
        isEnabled: Boolean,
        onDeeplink: (DeeplinkData) -> Unit,
        onFailure: () -> Unit
    )

    fun setCustomerUserId2(customerUserId: String)

    fun setPushToken(context: Context, token: String)

    fun trackRegistration(context: Context, data: AttributionRegistrationData)

    fun trackPurchase(context: Context, data: AttributionPurchaseData)

    fun trackLevelUp(context: Context, data: AttributionLevelUpData)

    fun trackDeeplink(context: Context, uri: Uri?)

    /**
     * Returns an EventPayload subtype that carries its own JSON payload.
     */
    fun createEventPayload(context: Context): EventPayload
}
