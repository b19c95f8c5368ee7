/*
 * Defines what an attribution SDK wrapper offers. init takes the key, debug and first-install
 * flags, and two callbacks. The other methods set the user id and push token, track events, and
 * build an EventPayload for a context.
 */
package analytics.attribution.model

import android.app.Application
import android.content.Context
import android.net.Uri

interface AttributionSdk {
    val acquisitionChannel : String
    /**
     * onComplete takes no arguments, so callers get no detail of the conversion data.
     */
    fun init(
        application: Application,
        context: Context,
        key: String,
        isDebug: Boolean,
        isFirstInstall: Boolean,
        onDeeplink: (DeeplinkData) -> Unit,
        onComplete: () -> Unit
    )

    fun setCustomerUserId(customerUserId: String)

    fun setPushToken(context: Context, token: String)

    fun trackRegistration(context: Context, data: AttributionRegistrationData)

    fun trackPurchase(context: Context, data: AttributionPurchaseData)

    fun trackLevelUp(context: Context, data: AttributionLevelUpData)

    /**
     * The uri may be null.
     */
    fun trackDeeplink(context: Context, uri: Uri?)

    fun createEventPayload(context: Context): EventPayload
}
