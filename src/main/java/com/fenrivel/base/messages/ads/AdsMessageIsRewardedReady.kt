/*
 * Reply body for a rewarded readiness check, serialized as {"ready": bool}.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageIsRewardedReady(
    @SerializedName("ready")
    val ready: Boolean
);
