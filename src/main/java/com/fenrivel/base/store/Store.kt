/*
 * Wraps the Play Billing client for a Cordova bridge. Each public entry point launches a coroutine
 * and waits for a connection through a mutex-guarded connect, then queries products, active
 * subscriptions or unfinished purchases, or starts a buy, answering through the CallbackContext it
 * was given. Fetched product details are cached in two lists, in-app and subscriptions; buys look
 * there first and fetch and cache on a miss. A started buy keeps its callback in a shared field,
 * because the flow's result arrives later in onPurchasesUpdated, which validates unacknowledged
 * purchases or reports cancel and failure. init must run before any other call, since the client,
 * activity and context are set only there.
 */
package com.fenrivel.base.store

import android.app.Activity
import android.content.Context
import analytics.attribution.model.AttributionSdk
import app.logging.logContextMessage
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.fenrivel.base.activities.UIActivity
import com.fenrivel.base.constants.Error
import com.fenrivel.base.constants.ServerLogMessage
import com.fenrivel.base.store.extensions.consumePurchase
import com.fenrivel.base.store.extensions.getPurchaseParams
import com.fenrivel.base.store.extensions.initiatePurchase
import com.fenrivel.base.store.extensions.logPurchase
import com.fenrivel.base.store.extensions.queryActiveSubscriptions
import com.fenrivel.base.store.extensions.queryProductDetails
import com.fenrivel.base.store.extensions.sendError
import com.fenrivel.base.store.extensions.sendProductList
import com.fenrivel.base.store.extensions.sendSuccessResult
import com.fenrivel.base.store.extensions.trackPurchase
import com.fenrivel.base.store.extensions.validatePurchase
import com.fenrivel.utils.helpers.AppConfig
import com.fenrivel.utils.helpers.DialogHelper
import com.fenrivel.vipspades.R
import com.google.gson.JsonObject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import org.apache.cordova.CallbackContext
import org.json.JSONObject
import org.koin.java.KoinJavaComponent
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Registered as the client's purchase listener in init, so every purchase flow result for this
 * client arrives in onPurchasesUpdated.
 */
class Store : PurchasesUpdatedListener {

    companion object {
        /**
         * Created once when the companion loads, and getInstance hands out that same object, so
         * all callers share the caches, the mutex and the pending buy callback.
         */
        private var instance = Store()
        fun getInstance(): Store {
            return instance
        }
    }

    private lateinit var billingClient: BillingClient
    private lateinit var context: Context
    private lateinit var activity: Activity
    /**
     * Set only by buyInAppProduct and read by onPurchasesUpdated; a newer buy replaces it, so a
     * flow's result goes to the callback of the latest buy.
     */
    private lateinit var callbackContext: CallbackContext
    /**
     * Holds the cached details of the in-app product being bought and is cleared for subscription
     * buys; onPurchasesUpdated tracks attribution only while it is non-null.
     */
    private var currentProduct: ProductDetails? = null

    /**
     * Serialises connect so two coroutines never start a connection at once; a waiting caller then
     * finds the client ready.
     */
    private val mutex: Mutex = Mutex()

    /**
     * Resolved lazily from Koin on first access, which here happens when onPurchasesUpdated tracks
     * an in-app purchase.
     */
    private val attributionSdk: AttributionSdk by KoinJavaComponent.inject(AttributionSdk::class.java)

    /**
     * Caches of details already fetched; addUniqueProducts swaps these fields for new
     * de-duplicated lists on every merge.
     */
    private var inAppProducts: MutableList<ProductDetails> = ArrayList()
    private var subsProducts: MutableList<ProductDetails> = ArrayList()

    /**
     * Returned by connect when the client is already ready, so callers get OK without a new
     * connection attempt.
     */
    private val alreadyConnectedResult = BillingResult.newBuilder()
        .setResponseCode(BillingResponseCode.OK)
        .setDebugMessage("Billing client is already connected")
        .build()

    fun init(activity: Activity, context: Context) {
        this.activity = activity
        this.context = context
        // Pending purchases are enabled and the store itself is set as the listener that receives
        // purchase updates.
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build()
    }

    fun getActiveSubscriptions(callbackContext: CallbackContext) {
        // The coroutine runs on the default dispatcher; ensureConnected suspends until setup
        // finishes or fails, and the query runs whatever its result.
        GlobalScope.launch {
            ensureConnected()
            billingClient.queryActiveSubscriptions(context, callbackContext)
        }
    }

    fun finishedTransactions(callbackContext: CallbackContext) {
        // Same pattern as above: connect first, then look for owned in-app purchases and answer
        // through this callback.
        GlobalScope.launch {
            ensureConnected()
            queryUnfinishedPurchases(callbackContext)
        }
    }

    fun get(inAppProducts: List<InAppProduct>, callbackContext: CallbackContext) {
        // Connects, then fetches and caches details for the requested products before replying
        // with the product list.
        GlobalScope.launch {
            ensureConnected()
            getProductsSkus(inAppProducts, callbackContext)
        }
    }

    fun processBuyInAppProduct(
        storeId: String, type: String, itemId: String,
        productId: String, receiverId: String,
        exchangeData: JsonObject?, group: String?, callbackContext: CallbackContext
    ) {
        // The buy itself runs after connecting; its final outcome is reported through
        // onPurchasesUpdated, not from this coroutine.
        GlobalScope.launch {
            ensureConnected()
            buyInAppProduct(
                storeId, type, itemId, productId,
                receiverId, exchangeData, group, callbackContext
            )
        }
    }

    private fun getProductsSkus(inAppProducts: List<InAppProduct>, callbackContext: CallbackContext) {
        // Only the type strings "inapp" and "subs" are read; entries with any other type are left
        // out of both queries.
        val inAppSkus = inAppProducts.filter { it.type == "inapp" }.map { it.product.id }
        // Subscriptions are queried by group, the Play product id a buy matches. Entries with a null
        // group are dropped, and if none remain the response carries in-app products only.
        val subsGroups = inAppProducts.filter { it.type == "subs" }.mapNotNull { it.group }.toList()
        // These product ids go to sendProductList beside the fetched subscription details, while
        // the subscriptions query itself uses the groups.
        val subsSkus = inAppProducts.filter { it.type == "subs" }.map { it.product.id }.toList()
        // In-app details are fetched first and the subscription query is nested in its callback,
        // so one reply is sent after both finish. Example: [A inapp, S subs with group G] queries
        // [A], then [G], and replies with cached A and G details plus the id list [S].
        billingClient.queryProductDetails(
            "inapp",
            inAppSkus
        ) { fetchedInApps ->
            if (fetchedInApps == null) {
                // Only a null result is treated as a failed query; an empty list carries on with
                // whatever is already cached.
                context.sendError(Error.FailedToProcessProducts, callbackContext)
                return@queryProductDetails
            }
            // Merging into the cache means the reply lists every in-app product cached so far, not
            // only those asked for in this call.
            addUniqueProducts(fetchedInApps.orEmpty(), "inapp")
            if (subsGroups.isEmpty()) {
                callbackContext.sendProductList(
                    getInAppProducts(),
                    context
                )
            } else {
                billingClient.queryProductDetails(
                    "subs",
                    subsGroups
                ) { fetchedSubs ->
                    if (fetchedSubs == null) {
                        context.sendError(Error.FailedToProcessProducts, callbackContext)
                        return@queryProductDetails
                    }
                    addUniqueProducts(fetchedSubs.orEmpty(), "subs")
                    val products = ArrayList<ProductDetails>()
                    // In-app details come first in the combined list, then subscriptions.
                    products.addAll(getInAppProducts())
                    products.addAll(getSubsProducts())
                    callbackContext.sendProductList(
                        products,
                        context,
                        subsSkus
                    )
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        UIActivity.splashShown = false
        // With no buy pending there is no callback to answer: the purchase stays unconsumed and
        // finishTransactions offers it later.
        if (!this::callbackContext.isInitialized) {
            context.logContextMessage("Purchase update with no buy pending: ${billingResult.responseCode}")
            return
        }
        try {
            when (billingResult.responseCode) {
                BillingResponseCode.OK -> {
                    // With OK but a null list nothing is sent back; each purchase in the list is
                    // answered on its own, so two purchases can answer the same callback twice.
                    purchases?.forEach { purchase ->
                        if (purchase.isAcknowledged) {
                            callbackContext.sendSuccessResult()
                        } else {
                            // The account id from accountIdentifiers is preferred as the
                            // transaction id, with developerPayload as the fallback.
                            val transactionId = purchase.accountIdentifiers?.obfuscatedAccountId ?: purchase.developerPayload
                            val signature = purchase.signature
                            val orderId = purchase.orderId
                            val productIds = purchase.products
                            // Only the first product id is used; an empty product list throws here
                            // and the catch below answers FailedToMakePurchase.
                            val purchaseProductId = productIds[0]
                            val purchaseToken = purchase.purchaseToken
                            val purchaseData = purchase.originalJson
                            // currentProduct is null during subscription buys, so only in-app buys
                            // are tracked with the attribution SDK.
                            currentProduct?.let {
                                it.trackPurchase(
                                    context, attributionSdk, orderId, purchaseData, signature, transactionId
                                )
                            }
                            context.logContextMessage(
                                "User charged but item not consumed yet: $purchaseProductId"
                            )
                            // The validatePurchase extension validates and answers the callback,
                            // using the same transaction id that was just tracked.
                            billingClient.validatePurchase(
                                purchaseData,
                                purchaseProductId,
                                signature,
                                purchaseToken,
                                transactionId,
                                activity,
                                context,
                                callbackContext
                            )
                        }
                    }
                }
                BillingResponseCode.USER_CANCELED -> {
                    // A cancel is logged with an empty payload and then answered with
                    // PurchaseCancelled.
                    logPurchase(
                        context,
                        ServerLogMessage.STORE_PURCHASE_CANCELLED,
                        Error.PurchaseCancelled,
                        ""
                    )
                    context.sendError(
                        Error.PurchaseCancelled,
                        callbackContext
                    )
                }
                else -> {
                    // Every other response code is logged and answered as FailedToMakePurchase.
                    logPurchase(
                        context,
                        ServerLogMessage.STORE_PURCHASE_FAILED,
                        Error.FailedToMakePurchase,
                        ""
                    )
                    context.sendError(
                        Error.FailedToMakePurchase,
                        callbackContext
                    )
                }
            }
        } catch (err: Exception) {
            // An exception from any branch, including one thrown by an extension, is logged and
            // answered like a failed response.
            err.printStackTrace()

            logPurchase(
                context,
                ServerLogMessage.STORE_PURCHASE_FAILED,
                Error.FailedToMakePurchase,
                ""
            )
            context.sendError(
                Error.FailedToMakePurchase,
                callbackContext
            )
        }
    }

    private suspend fun connectClient(client: BillingClient): BillingResult {
        // The first of setup finished or a disconnect before it resumes the coroutine, so the
        // mutex is always released.
        return suspendCoroutine { continuation ->
            var resumed = false
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    context.logContextMessage("billing disconnected")
                    if (!resumed) {
                        resumed = true
                        // A disconnect before setup finishes resumes with a SERVICE_DISCONNECTED
                        // result built here, which ensureConnected reads as not connected.
                        continuation.resume(
                            BillingResult.newBuilder()
                                .setResponseCode(BillingResponseCode.SERVICE_DISCONNECTED)
                                .setDebugMessage("Billing service disconnected")
                                .build()
                        )
                    }
                }
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    context.logContextMessage("billing connection result = $billingResult")
                    if (!resumed) {
                        resumed = true
                        continuation.resume(billingResult)
                    }
                }
            })
        }
    }

    suspend fun connect(client: BillingClient): BillingResult {
        // The lock is held across the suspension in connectClient, so a caller waiting here sees
        // isReady true once the first connection succeeds and gets the fixed OK result.
        mutex.lock()
        try {
            if (client.isReady) {
                return alreadyConnectedResult
            }
            return connectClient(client)
        } finally {
            // Runs on both return paths and on cancellation, so the lock is never left held.
            mutex.unlock()
        }
    }

    /**
     * Appends, then keeps the first entry per productId, so an entry already cached wins over a
     * newer fetch of the same id. Example: cache [A old] plus fetched [A new, B] gives [A old, B].
     * Any type other than "inapp" is stored as a subscription.
     */
    private fun addUniqueProducts(products: List<ProductDetails>, type: String) {
        if (type == "inapp") {
            inAppProducts.addAll(products)
            this@Store.inAppProducts = inAppProducts
                .distinctBy { it.productId }
                .toMutableList()
        } else {
            subsProducts.addAll(products)
            this@Store.subsProducts = subsProducts
                .distinctBy { it.productId }
                .toMutableList()
        }
    }

    fun getInAppProducts(): List<ProductDetails> {
        // Returns the cache list itself, not a copy.
        return this.inAppProducts
    }

    fun getSubsProducts(): List<ProductDetails> {
        return this.subsProducts
    }

    /**
     * Records the callback for onPurchasesUpdated, then looks the product up in the cache and
     * fetches it once on a miss before opening the billing flow.
     */
    private fun buyInAppProduct(
        storeId: String,
        type: String,
        itemId: String,
        productId: String,
        receiverId: String,
        exchangeData: JsonObject?,
        group: String?,
        callbackContext: CallbackContext
    ) {
        this.callbackContext = callbackContext
        // Subscription buys skip initiatePurchase and open the flow with an empty transaction id
        // and productId passed as the offer tag.
        if (type == "subs") {
            currentProduct = null
            // Arguments go in as productId then group, so inside findSubscriptionOffer the group
            // is matched against product ids and productId against offer tags; a null group is
            // matched as the empty string.
            findSubscriptionOffer(
                productId,
                group
                    ?: "",
                { inAppProduct ->
                    openBuyPopUp(inAppProduct, "", productId, callbackContext)
                },
                {
                    // On a cache miss, the group's details are fetched, added to the cache and the
                    // offer is looked up once more. No product or no offer with the tag ends with
                    // FailedToMakePurchase.
                    billingClient.queryProductDetails(
                        type,
                        listOfNotNull(group)
                    ) { products ->
                        addUniqueProducts(products.orEmpty(), type)
                        findSubscriptionOffer(
                            productId,
                            group ?: "",
                            { inAppProduct -> openBuyPopUp(inAppProduct, "", productId, callbackContext) },
                            { this.context.sendError(Error.FailedToMakePurchase, callbackContext) })
                    }
                })
        } else {
            // In-app buys call initiatePurchase first; its first callback supplies the value
            // openBuyPopUp uses as transaction id, and its second callback does nothing here.
            findInAppProduct(
                productId,
                { inAppProduct ->
                    currentProduct = inAppProduct
                    initiatePurchase(context, callbackContext, inAppProduct, storeId, itemId, receiverId, exchangeData,
                        {
                            openBuyPopUp(inAppProduct, it, "", callbackContext)
                        },
                        {}
                    )
                },
                {
                    // On a cache miss only this one product is fetched; a null or empty result
                    // answers FailedToMakePurchase.
                    billingClient.queryProductDetails(
                        type,
                        listOf(productId)
                    ) { products ->
                        if (products.isNullOrEmpty()) {
                            this.context.sendError(
                                Error.FailedToMakePurchase,
                                callbackContext
                            )
                        } else {
                            addUniqueProducts(products, type)
                            // Repeats the whole buy with the fetched details now cached, so
                            // findInAppProduct can succeed on the second pass.
                            buyInAppProduct(
                                storeId,
                                type,
                                itemId,
                                productId,
                                receiverId,
                                exchangeData,
                                group,
                                callbackContext
                            )
                        }
                    }
                })
        }
    }

    /**
     * Only in-app purchases are checked. Owned ones are shown in a dialog where the user picks
     * Complete or Ignore; with none the callback gets success at once.
     */
    private fun queryUnfinishedPurchases(callbackContext: CallbackContext) {
        context.logContextMessage(
            "Checking for unfinished transactions"
        )
        try {
            val purchases = ArrayList<String>()
            val signatures = ArrayList<String>()
            val skus = ArrayList<String>()
            // The listener answers FailedToInitialiseStore on any non-OK code; the catch covers
            // errors thrown while starting the query.
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(ProductType.INAPP)
                    .build(),
                { result, purchaseList ->
                    if (result.responseCode == BillingResponseCode.OK) {
                        // The three lists are filled in parallel, one entry per purchase; skus holds
                        // each purchase's first product.
                        purchaseList.forEach { purchase ->
                            skus.add(purchase.products[0])
                            signatures.add(purchase.signature)
                            purchases.add(purchase.originalJson)
                        }
                        if (purchases.size > 0) {
                            context.logContextMessage(
                                "There are unfinished transactions"
                            )

                            // Dialogs must be built on the main thread, so the dialog work is
                            // posted to the activity.
                            activity.runOnUiThread {
                                val title =
                                    context.resources.getString(R.string.alert_title_UnfinishedTransaction)
                                val message =
                                    context.resources.getString(R.string.alert_message_UnfinishedTransaction)
                                val yesText =
                                    context.resources.getString(R.string.alert_message_Complete)
                                val complete = Runnable {
                                    // Complete sends every listed purchase through finishPurchases
                                    // for validation.
                                    finishPurchases(
                                        skus,
                                        purchases,
                                        signatures,
                                        callbackContext
                                    )
                                }
                                val noText =
                                    context.resources.getString(R.string.alert_button_Ignore)
                                // Ignore does not consume anything yet; it opens a second warning
                                // dialog first.
                                val ignore =
                                    Runnable { showIgnoreWarning(purchases, skus, callbackContext) }
                                DialogHelper.showDialog(
                                    title,
                                    message,
                                    yesText,
                                    complete,
                                    noText,
                                    ignore,
                                    activity,
                                    activity.isFinishing
                                )
                            }
                        } else {
                            // The success carries no payload.
                            callbackContext.success()
                            context.logContextMessage(
                                "There are no unfinished transactions"
                            )
                        }
                    } else {
                        context.sendError(
                            Error.FailedToInitialiseStore,
                            callbackContext
                        )
                    }
                })
        } catch (e: Exception) {
            context.sendError(
                Error.FailedToInitialiseStore,
                callbackContext
            )
            e.printStackTrace()
        }
    }

    private suspend fun ensureConnected(): Boolean {
        // True only for an OK result, including the fixed already-connected one; a failed setup or
        // a disconnect gives false.
        return connect(billingClient).responseCode == BillingResponseCode.OK
    }

    private fun findInAppProduct(
        productId: String,
        inAppProduct: (ProductDetails) -> Unit,
        fallback: () -> Unit
    ) {
        // Searches only the in-app cache by productId and runs fallback when nothing matches.
        getInAppProducts()
            .find { it.productId == productId }
            ?.let { inAppProduct(it) }
            ?: fallback()
    }

    private fun findSubscriptionOffer(
        offerTag: String,
        productId: String,
        inAppProduct: (ProductDetails) -> Unit,
        fallback: () -> Unit
    ) {
        // Scans cached subscriptions for one whose productId equals the second argument and that
        // has an offer tagged with the first; the first match goes to inAppProduct, else fallback
        // runs once. Example: with buyInAppProduct's order, group G and product P match the cached
        // product G with an offer tagged P.
        for (product in getSubsProducts()) {
            if (product.productId == productId) {
                // Details without subscription offers give null here, which counts as no match.
                val matchingOffer = product.subscriptionOfferDetails?.firstOrNull { offer ->
                    offer.offerTags.any { tag -> tag == offerTag }
                }
                if (matchingOffer != null) {
                    inAppProduct(product)
                    return
                }
            }
        }
        fallback()
    }

    private fun finishPurchases(
        skus: ArrayList<String>,
        purchases: ArrayList<String>,
        signatures: ArrayList<String>,
        callbackContext: CallbackContext) {
        // For each index the three parallel lists give the JSON, sku and signature. The
        // transaction id comes from the first key checked, else developerPayload, else the
        // transactionId of AppConfig's last initiated purchase. An index that reaches the end of
        // the loop body without a continue sends FailedToInitiatePurchase, so one callback can get
        // several replies.
        for (idx in purchases.indices) {
            try {
                // A parse failure or a missing purchaseToken throws to the outer catch and then to
                // the error reply at the end of the loop body.
                val purchase = JSONObject(purchases[idx])
                val purchaseToken = purchase.getString("purchaseToken")
                val signature = signatures[idx]
                // purchase carries an obfuscated account id
                if (purchase.has("obfuscatedAccountId")) {
                    try {
                        val obfuscatedAccountId = purchase.getString("obfuscatedAccountId")
                        billingClient.validatePurchase(
                            purchases[idx],
                            skus[idx],
                            signature,
                            purchaseToken,
                            obfuscatedAccountId,
                            activity,
                            context,
                            callbackContext
                        )
                        // continue skips the error reply; a throw from validatePurchase falls
                        // through to that reply instead.
                        continue
                    } catch (e1: Exception) {
                    }
                } else  if (purchase.has("developerPayload")) {
                    // purchase without an obfuscated account id
                    val developerPayload = purchase.getString("developerPayload")
                    try {
                        billingClient.validatePurchase(
                            purchases[idx],
                            skus[idx],
                            signature,
                            purchaseToken,
                            developerPayload,
                            activity,
                            context,
                            callbackContext
                        )
                        continue
                    } catch (e1: Exception) {
                    }
                } else {
                    // no payload in the purchase data: fall back to the last stored purchase
                    try {
                        // The stored last purchase is read only when the purchase data carries
                        // neither id.
                        val lastPurchaseJSON = JSONObject(AppConfig.getLastInitiatedPurchase())
                        val developerPayload = lastPurchaseJSON.getString("transactionId")
                        billingClient.validatePurchase(
                            purchases[idx],
                            skus[idx],
                            signature,
                            purchaseToken,
                            developerPayload,
                            activity,
                            context,
                            callbackContext
                        )
                        continue
                    } catch (e: Exception) {
                        // If the stored purchase is missing or lacks transactionId, the purchase
                        // is consumed with false instead of validated, and no error is sent.
                        billingClient.consumePurchase(
                            purchaseToken,
                            skus[idx],
                            purchases[idx],
                            false,
                            activity,
                            context,
                            callbackContext
                        )
                        continue
                    }
                }
            } catch (e1: Exception) {
            }
            // Reached only after an exception caught above.
            context.sendError(
                Error.FailedToInitiatePurchase,
                callbackContext
            )
        }
    }

    /**
     * Builds purchase params through getPurchaseParams, then launches the billing flow on the
     * activity. An OK launch is answered later by onPurchasesUpdated; only a non-OK launch or a
     * thrown exception answers here.
     */
    private fun openBuyPopUp(
         inAppProduct: ProductDetails,
         transactionId: String,
         offerTag: String,
         callbackContext: CallbackContext) {
        try {
            billingClient.getPurchaseParams(
                context,
                callbackContext,
                inAppProduct,
                transactionId,
                offerTag
            ) { purchaseParams ->
                val billingResult: BillingResult = billingClient.launchBillingFlow(
                    activity,
                    purchaseParams
                )
                context.logContextMessage(
                    "launchBillingFlow responseCode ${billingResult.responseCode}"
                )
                if (billingResult.responseCode != BillingResponseCode.OK) {
                    context.sendError(
                        Error.FailedToMakePurchase,
                        callbackContext
                    )
                }
            }
        } catch (e: Exception) {
            context.sendError(
                Error.FailedToMakePurchase,
                callbackContext
            )
        }
    }

    /**
     * Warning shown before ignoring: confirming consumes the purchases, while the cancel button
     * has no action, and this code sends nothing to the callback for it.
     */
    private fun showIgnoreWarning(purchases: ArrayList<String>, skus: ArrayList<String>, callbackContext: CallbackContext) {
        activity.runOnUiThread {
            val alertTitle: String = context.resources.getString(R.string.alert_title_Warning)
            val alertMessage: String = context.resources.getString(R.string.alert_message_IgnoreWarning)
            val alertYes: String = context.resources.getString(R.string.alert_button_Ignore)
            val ignore = Runnable { ignorePurchases(purchases, skus, callbackContext) }
            val alertNo: String = context.resources.getString(R.string.alert_button_Cancel)
            val cancel:Runnable? = null
            DialogHelper.showDialog(
                alertTitle,
                alertMessage,
                alertYes,
                ignore,
                alertNo,
                cancel,
                activity,
                activity.isFinishing
            )
        }
    }

    private fun ignorePurchases(purchases: ArrayList<String>, skus: ArrayList<String>, callbackContext:CallbackContext) {
        // Consumption is started before the log line is written.
        consumeIgnoredPurchases(purchases, skus, callbackContext)
        context.logContextMessage("Purchase ignored!")
    }

    private fun consumeIgnoredPurchases(
        purchases: ArrayList<String>,
        skus: ArrayList<String>,
        callbackContext: CallbackContext
    ) {
        // Consumes each purchase with the flag true, then logs STORE_PURCHASE_IGNORED with its raw
        // JSON; a failure on one index is printed and the loop moves on to the next.
        for (idx in purchases.indices) {
            try {
                val purchase = JSONObject(purchases[idx])
                val purchaseToken = purchase.getString("purchaseToken")
                // The sku is taken by the purchase's index.
                val sku = skus[idx]
                billingClient.consumePurchase(
                    purchaseToken,
                    sku,
                    purchases[idx],
                    true,
                    activity,
                    context,
                    callbackContext
                )
                logPurchase(context,
                    ServerLogMessage.STORE_PURCHASE_IGNORED,
                    null,
                    purchases[idx]
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
