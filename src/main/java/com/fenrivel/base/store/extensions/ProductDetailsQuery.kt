package com.fenrivel.base.store.extensions

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * One product type applies to every id, so in-app and subscription ids need separate calls.
 * Billing refuses an empty id list, so none asked gives an empty result. A failed query gives null.
 */
fun BillingClient.queryProductDetails(
    type: String,
    skuIdsList: List<String>,
    resultCallback: (productDetailsList: List<ProductDetails>?) -> Unit
) {
    if (skuIdsList.isEmpty()) {
        resultCallback(emptyList())
        return
    }
    val products = skuIdsList.map { productId ->
        QueryProductDetailsParams.Product.newBuilder()
            .setProductId(productId)
            .setProductType(type)
            .build()
    }

    val params = QueryProductDetailsParams.newBuilder().setProductList(products)

    this.queryProductDetailsAsync(params.build()) { response, productDetailsList ->
        notifyProductDetails(resultCallback, response, productDetailsList)
    }
}

private fun notifyProductDetails(
    resultCallback: (List<ProductDetails>?) -> Unit,
    response: BillingResult,
    productDetailsList: List<ProductDetails>
) {

    resultCallback(if (response.responseCode == BillingClient.BillingResponseCode.OK) productDetailsList else null)

}
