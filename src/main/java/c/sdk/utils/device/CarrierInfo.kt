package c.sdk.utils.device

import android.content.Context
import android.telephony.TelephonyManager

/** The mobile network operator the device is registered on. */
class CarrierInfo(private val context: Context) {

    /** The operator's name, empty without a SIM or network. */
    fun getCarrierName(): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return manager?.networkOperatorName ?: ""
    }
}
