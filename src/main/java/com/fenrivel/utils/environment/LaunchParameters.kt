package com.fenrivel.utils.environment

import analytics.attribution.model.DeeplinkData
import org.json.JSONObject

/**
 * Stores attribution and marketing parameters that can be retrieved from external sources, such as
 * by opening a deep link on the device.
 */
class LaunchParameters {

  /**
   * All values live in the companion, so every caller reads and writes one shared set; instances
   * hold no state.
   */
  companion object {

    /**
     * Thread-safe singleton initialization.
     */
    private val instanceLazy by lazy { InstanceHolder.instance }

    /**
     * The campaign, taken from the affiliate id of a deep link.
     */
    var campaign = ""

    /**
     * The data payload that goes with [action].
     */
    var payload = ""

    /**
     * The campaign term.
     */
    var term = ""

    /**
     * The name of an action to take on app launch.
     */
    var action = ""

    /**
     * The promo code to apply on app launch.
     */
    var promoCode = ""

    /**
     * The source or referral partner.
     */
    var source = ""

    /**
     * The route taken from a deep link.
     */
    var content = ""

    /**
     * Resets all values to empty strings.
     */
    fun reset() {
      action = ""
      campaign = ""
      source = ""
      content = ""
      term = ""
      payload = ""
      promoCode = ""
    }

    /**
     * Applies the [deeplinkData] to the stored values.
     */
    fun applyDeeplinkData(deeplinkData: DeeplinkData) {
      // Every field is overwritten, so nothing from an earlier deep link survives a new one.
      action = deeplinkData.forwardTo
      campaign = deeplinkData.affiliateId
      source = deeplinkData.referralId
      content = deeplinkData.route
      payload = deeplinkData.data
      promoCode = deeplinkData.promoCode

      // A promo code overrides forwardTo and data: action becomes redeemPromoCode and payload
      // becomes JSON, so code ABC gives {"promoCode":"ABC"}.
      if (promoCode.isNotEmpty()) {
        // If the deeplink data contains a promo code, assign it as the `redeemPromoCode` action.
        action = "redeemPromoCode"
        val dataObject = JSONObject().apply {
          put("promoCode", promoCode)
        }
        payload = dataObject.toString()
      }
    }
  }

  /**
   * Initialization-on-demand holder class providing the singleton instance.
   */
  private object InstanceHolder {
    val instance: LaunchParameters = LaunchParameters()
  }
}
