/*
 * Holds the routing, referral, affiliate, promo and deferred-flag values of a deep link.
 */
package analytics.attribution.model

data class DeeplinkData(
    val route : String,
    var forwardTo : String,
    var referralId : String,
    var affiliateId : String,
    var data : String,
    var promoCode : String,
    var isDeferred : Boolean
)
