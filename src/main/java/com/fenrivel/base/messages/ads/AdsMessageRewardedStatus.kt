/*
 * Reply body sent after a rewarded video closes, serialized as {"reward": bool}.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageRewardedStatus(
    @SerializedName("reward")
    val reward: Boolean
);
