/*
 * Builds Play Billing flow parameters for a purchase and hands them to a callback. For
 * subscriptions it adds the offer tagged with the base plan, the user id and a hash of the plan.
 * fetchActiveSubscriptionById then decides, asynchronously, whether the purchase replaces a
 * subscription the user already has. In-app products are built at once.
 */
package com.fenrivel.base.store.extensions

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.fenrivel.utils.helpers.AppConfig
import org.apache.cordova.CallbackContext
import java.math.BigInteger
import java.security.MessageDigest

private fun findOfferToken(
    product: ProductDetails,
    basePlan: String,
): String {
    // First offer tagged with the base plan; empty when there is none
    val orderedOffer = (product.subscriptionOfferDetails?.toList() ?: emptyList())
        .filter { it.offerTags.contains(basePlan) }
        .firstOrNull() ?: return ""

    val offerToken: String
    if (orderedOffer.offerTags.containsAll(listOf(basePlan, "free-trial"))) {
        offerToken = orderedOffer.offerToken
    } else {
        offerToken = orderedOffer.offerToken
    }
    return offerToken
}

/**
 * Calls onSuccess once when the parameters are ready. On the subscription path, a failed purchase
 * query instead sends an error through callbackContext, and onSuccess is never called.
 */
fun BillingClient.getPurchaseParams(
    context: Context,
    callbackContext: CallbackContext,
    product: ProductDetails,
    transactionId: String,
    basePlan: String,
    onSuccess: (BillingFlowParams) -> Unit
) {
    val purchaseParamsBuilder = BillingFlowParams.newBuilder()
    if (product.productType == BillingClient.ProductType.SUBS) {
        val orderOfferToken = findOfferToken(product, basePlan)
        if (orderOfferToken != null) {
            val productParams = listOf(
                BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(product)
                    .setOfferToken(orderOfferToken)
                    .build())
            purchaseParamsBuilder.setProductDetailsParamsList(productParams)
            // Throws if AppConfig has no user id, before any purchase query starts.
            purchaseParamsBuilder.setObfuscatedAccountId(AppConfig.getUserId()!!)
            // The base plan travels as its MD5 hex in the profile id; sendPurchaseSummaries later
            // reports that hash under productId.
            purchaseParamsBuilder.setObfuscatedProfileId(basePlan.md5())
            val productId = product.productId

            // An active subscription to the same product is replaced instead of bought again
            this.fetchActiveSubscriptionById(
                productId,
                context,
                callbackContext,
                onSuccess = {
                    val updateParams = BillingFlowParams.SubscriptionUpdateParams
                        .newBuilder()
                        .setOldPurchaseToken(it.purchaseToken)
                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE)
                        .build()
                    purchaseParamsBuilder.setSubscriptionUpdateParams(updateParams)
                    onSuccess(purchaseParamsBuilder.build())
                },
                notFound = {
                    onSuccess(purchaseParamsBuilder.build())
                }
            )
        }

    } else {
        purchaseParamsBuilder.setProductDetailsParamsList(
            listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(product)
                    .build()
            )
        )
        // In-app purchases carry the transaction id as the account id instead of the user id, and
        // need no offer token.
        purchaseParamsBuilder.setObfuscatedAccountId(transactionId)
        val billingParams = purchaseParamsBuilder.build()
        onSuccess(billingParams)
    }
}

/**
 * Returns the hex MD5 of the string's UTF-8 bytes, always 32 characters. BigInteger with signum 1
 * reads the digest as positive, and toString(16) drops leading zeros. So a digest starting with
 * byte 0x0a prints 31 digits until padStart puts the zero back.
 */
fun String.md5(): String {
    val digest = MessageDigest.getInstance("MD5")
    val digested = digest.digest(this.toByteArray())
    val bigInteger = BigInteger(1, digested)
    return bigInteger.toString(16).padStart(32, '0')
}
