/*
 * Consumes a finished in-app purchase and reports the outcome to the Cordova caller.
 * consumePurchase consumes only products that Store lists. onConsumeResponse logs the result,
 * answers callbackContext and, unless suppressAlert is set, shows a completion dialog on the UI
 * thread. sendSuccessResult is the shared success reply and echoes the last initiated purchase
 * stored in AppConfig.
 */
package com.fenrivel.base.store.extensions

import android.app.Activity
import android.content.Context
import app.logging.logContextMessage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.store.Store
import com.fenrivel.utils.helpers.AppConfig
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.vipspades.R
import org.apache.cordova.CallbackContext
import org.json.JSONObject

fun BillingClient.consumePurchase(
    purchaseToken: String,
    purchaseProductId: String,
    purchaseData: String,
    suppressAlert: Boolean,
    activity: Activity,
    context: Context,
    callbackContext: CallbackContext
) {
    val availableInApps =
        Store.getInstance().getInAppProducts().filter { it.productId == purchaseProductId }

    if (availableInApps.count() > 0) {
        // The purchased product is one of the store's products, so it can be consumed.
        context.logContextMessage("The item $purchaseToken must be consumed")

        val params = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchaseToken)

        this.consumeAsync(params.build()) { response, token ->
            onConsumeResponse(
                context,
                purchaseData,
                callbackContext,
                suppressAlert,
                activity,
                response,
                token
            )
        }
    } else {
        // Products unknown to Store are left unconsumed, but the caller still gets a success
        // reply.
        callbackContext.sendSuccessResult()
    }
}

private fun onConsumeResponse(
    context: Context,
    purchaseData: String,
    callbackContext: CallbackContext,
    suppressAlert: Boolean,
    activity: Activity,
    response: BillingResult,
    token: String
) {
    if (response.responseCode == BillingClient.BillingResponseCode.OK) {
        context.logContextMessage("Item consumed! Token: $token")

        logPurchase(context, ServerLogMessage.STORE_PURCHASE_TRANSACTION_COMPLETE, null, purchaseData)

        // The caller is answered before the alert, so the reply does not wait for the dialog.
        callbackContext.sendSuccessResult()

        if (!suppressAlert) {
            activity.runOnUiThread {
                showTransactionCompleteAlert(context, activity)
            }
        }
    } else {
        // The product could not be consumed.
        logPurchase(context, ServerLogMessage.STORE_PURCHASE_CONSUME_FAILED, null, purchaseData)
        // A failed consume is logged and reported as an error, and no alert is shown whatever
        // suppressAlert says.
        context.sendError(Error.FailedToConsumePurchase, callbackContext)
    }
}

private fun showTransactionCompleteAlert(context: Context, activity: Activity) {
    DialogHelper.showDialog(
        context.resources.getString(R.string.alert_title_TransactionComplete),
        context.resources.getString(R.string.alert_message_TransactionComplete),
        context.resources.getString(R.string.alert_button_Ok),
        { onAlertDismissed() }, null, null, activity, activity.isFinishing
    )
}

private fun onAlertDismissed() {}

/**
 * Replies with the last initiated purchase as a JSON object when AppConfig holds a non-empty one,
 * and otherwise with an empty success. A stored string that is not a JSON object makes JSONObject
 * throw.
 */
fun CallbackContext.sendSuccessResult() {
    val lastPurchase = AppConfig.getLastInitiatedPurchase()
    if (lastPurchase != null) {
        if (lastPurchase.isNotEmpty()) {
            success(JSONObject(lastPurchase))
        } else {
            success()
        }
    } else {
        success()
    }
}
