package analytics.attribution.model

/**
 * Holds the product id, price, currency, order id and optional token for a purchase.
 */
data class AttributionPurchaseData(
    val id: String,
    val price: Double,
    val currency: String,
    val orderId: String,
    val token: String?
)
