/*
 * Builds an attribution event from raw AppsFlyer-style strings by filling the inherited JSON
 * payload once, during construction. Platform and acquisitionChannel are always put. Every other
 * field is put only when it is non-empty. Click and install times are parsed into Timestamp values
 * first. Nothing here throws, so a payload may end up only partly filled.
 */
package analytics.attribution

import analytics.attribution.model.EventPayload
import java.sql.Timestamp
import java.text.SimpleDateFormat

data class DeltaEventAppsflyerParam(
    override val name: String,
    val platform: String,
    val acquisitionChannel: String?,
    val afAttrAdgroupID: String?,
    val afAttrAdgroupName: String?,
    val afAttrAdID: String?,
    val afAttrAdsetID: String?,
    val afAttrAdsetName: String?,
    val afAttrAgency: String?,
    val afAttrCampaign: String?,
    val afAttrCampaignID: String?,
    val afAttrClickID: String?,
    val afAttrClickTime: String?,
    val afAttrCostCurrency: String?,
    val afAttrCostModel: String?,
    val afAttrCostValue: String?,
    val afAttrInstallTime: String?,
    val afAttrMediaSource: String?,
    val afAttrMessage: String?,
    val afAttrSiteID: String?,
    val afAttrStatus: String?,
    val sdkVersion: String?
) : EventPayload() {

    /**
     * This runs after the EventPayload constructor, so payload already exists. The payload's
     * contents are fixed once construction ends.
     */
    init {
        // Any exception stops the remaining puts but keeps the ones already made. The constructor
        // returns normally either way.
        try {
            payload.put("platform", platform)
            // In org.json, putting a null value removes the key, so a null channel leaves no
            // entry.
            payload.put("acquisitionChannel", acquisitionChannel)
            // Null and empty strings are both treated as absent, and no key is written for them.
            if (!afAttrAdgroupID.isNullOrEmpty()) {
                payload.put("afAttrAdgroupID", afAttrAdgroupID)
            }
            if (!afAttrAdgroupName.isNullOrEmpty()) {
                payload.put("afAttrAdgroupName", afAttrAdgroupName)
            }
            if (!afAttrAdID.isNullOrEmpty()) {
                payload.put("afAttrAdID", afAttrAdID)
            }
            if (!afAttrAdsetID.isNullOrEmpty()) {
                payload.put("afAttrAdsetID", afAttrAdsetID)
            }

            if (!afAttrAgency.isNullOrEmpty()) {
                payload.put("afAttrAgency", afAttrAgency)
            }


            if (!afAttrCampaign.isNullOrEmpty()) {
                payload.put("afAttrCampaign", afAttrCampaign)
            }
            if (!afAttrCampaignID.isNullOrEmpty()) {
                payload.put("afAttrCampaignID", afAttrCampaignID)
            }
            // Timestamps that fail to parse are left out of the payload
            if (!afAttrClickTime.isNullOrEmpty()) {
                try {
                    // A new formatter is made each time, so no SimpleDateFormat instance is
                    // shared. The time is read in the default time zone. Text that does not match
                    // the pattern throws, and the catch below skips only this key.
                    val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    // The parsed Date is converted to its epoch milliseconds and stored as a
                    // Timestamp object, not as the original string.
                    payload.put("afAttrClickTime", Timestamp(df.parse(afAttrClickTime).time))
                } catch (e: java.lang.Exception) {
                }
            }

            if (!afAttrInstallTime.isNullOrEmpty()) {
                try {
                    val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    payload.put("afAttrInstallTime", Timestamp(df.parse(afAttrInstallTime).time))
                } catch (e: java.lang.Exception) {
                }
            }

            if (!afAttrMediaSource.isNullOrEmpty()) {
                payload.put("afAttrMediaSource", afAttrMediaSource)
            }

            if (!afAttrSiteID.isNullOrEmpty()) {
                payload.put("afAttrSiteID", afAttrSiteID)
            }

            if (!afAttrStatus.isNullOrEmpty()) {
                payload.put("afAttrStatus", afAttrStatus)
            }
            if (!sdkVersion.isNullOrEmpty()) {
                payload.put("sdkVersion", sdkVersion)
            }

            if (!afAttrAdsetName.isNullOrEmpty()) {
                payload.put("afAttrAdsetName", afAttrAdsetName)
            }

            if (!afAttrClickID.isNullOrEmpty()) {
                payload.put("afAttrClickID", afAttrClickID)
            }

            if (!afAttrCostCurrency.isNullOrEmpty()) {
                payload.put("afAttrCostCurrency", afAttrCostCurrency)
            }

            if (!afAttrCostModel.isNullOrEmpty()) {
                payload.put("afAttrCostModel", afAttrCostModel)
            }

            if (!afAttrCostValue.isNullOrEmpty()) {
                payload.put("afAttrCostValue", afAttrCostValue)
            }

            if (!afAttrMessage.isNullOrEmpty()) {
                payload.put("afAttrMessage", afAttrMessage)
            }
        } catch (t: Exception) {
        }
    }
}
