/*
 * Holds the attribution values copied out of a conversion-data map so they can later be sent as
 * one event payload. Every field starts empty or false, so keys that never arrive stay that way.
 */
package analytics.attribution

/**
 * Fields are mutable because they are filled in one key at a time as conversion data arrives.
 */
data class AppsflyerAttributionData(
    var acquisitionChannel: String = "",
    var isFirstInstall: Boolean = false,
    var adGroupId: String = "",
    var adGroupName: String = "",
    var adId: String = "",
    var adSetId: String = "",
    var adSetName: String = "",
    var agency: String = "",
    var campaign: String = "",
    var campaignId: String = "",
    var clickId: String = "",
    var clickTime: String = "",
    var costCurrency: String = "",
    var costModel: String = "",
    var costValue: String = "",
    var installTime: String = "",
    var mediaSource: String = "",
    var message: String = "",
    var siteId: String = "",
    var status: String = "",
)
