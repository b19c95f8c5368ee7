/*
 * Reads the user's subscription purchases from Play Billing and passes them on.
 * fetchActiveSubscriptionById finds the purchase that covers one product and calls onSuccess or
 * notFound. queryActiveSubscriptions sends a deduplicated list to the Cordova caller through
 * sendPurchaseSummaries. Both report a failed query as FailedToInitialiseStore on callbackContext.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import app.logging.logContextMessage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.fenrivel.base.constants.Error
import org.apache.cordova.CallbackContext
import org.json.JSONArray
import org.json.JSONObject

fun BillingClient.fetchActiveSubscriptionById(
    id: String,
    context: Context,
    callbackContext: CallbackContext,
    onSuccess: (Purchase) -> Unit,
    notFound: () -> Unit
) {
    this.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    ) { response, purchases ->
        this.onActiveSubscriptionById(
            notFound,
            context,
            callbackContext,
            id,
            onSuccess,
            response,
            purchases
        )
    }
}

private fun BillingClient.onActiveSubscriptionById(
    notFound: () -> Unit,
    context: Context,
    callbackContext: CallbackContext,
    id: String,
    onSuccess: (Purchase) -> Unit,
    response: BillingResult,
    purchases: MutableList<Purchase>
) {
    // A failed query calls neither onSuccess nor notFound, so a caller waiting on them goes no
    // further.
    if (response.responseCode == BillingClient.BillingResponseCode.OK) {
        if (purchases.isEmpty()) {
            notFound()
            return
        }

        // query succeeded

        purchases.forEach { purchase ->
            purchase.products.find { it == id }?.let {
                // The first purchase that lists id wins. The return leaves this whole function, so
                // notFound below runs only when no purchase matches.
                onSuccess(purchase)
                return
            }
        }
        notFound()

    } else {
        // query failed
        context.sendError(Error.FailedToInitialiseStore, callbackContext)
    }
}



fun BillingClient.queryActiveSubscriptions (
    context: Context,
    callbackContext: CallbackContext
) {
    this.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
    ) { response, purchases ->

        var activeProductIds = mutableListOf<Purchase>()

        // Purchases are deduplicated by their first product id, keeping the earliest, so [A(p1),
        // B(p1), C(p2)] becomes [A, C]. A purchase with an empty product list would make first()
        // throw.
        if (response.responseCode == BillingClient.BillingResponseCode.OK) {
            // query succeeded

            purchases.forEach { purchase ->
                // Add each purchase
                activeProductIds.add(purchase)

                // Remove duplicates
                activeProductIds = activeProductIds.distinctBy { it.products.first() }.toMutableList()
            }

            context.logContextMessage("Active subscriptions of the current $activeProductIds")

            callbackContext.sendPurchaseSummaries(activeProductIds)
        } else {
            // query failed
            context.sendError(Error.FailedToInitialiseStore, callbackContext)
        }
    }
}

fun CallbackContext.sendPurchaseSummaries(purchases: List<Purchase>) {
    val purchasesResultList = JSONArray()

    purchases.forEach {
        val summary = JSONObject()
        summary.put("productId", it.accountIdentifiers?.obfuscatedProfileId)
        summary.put("isAcknowledged", it.isAcknowledged)
        purchasesResultList.put(summary)
    }

    success(purchasesResultList)
}
