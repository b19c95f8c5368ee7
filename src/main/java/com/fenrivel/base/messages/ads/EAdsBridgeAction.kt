/*
 * Ad actions the web layer can request. Gson matches the JSON action string against each
 * SerializedName value and gives null for any other string.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

enum class EAdsBridgeAction {
    @SerializedName("showRewardedVideo")
    ShowRewardedVideo,

    @SerializedName("isRewardedVideoReady")
    IsRewardedVideoReady,

    @SerializedName("showInterstitial")
    ShowInterstitial,

    @SerializedName("showBanner")
    ShowBanner,

    @SerializedName("hideBanner")
    HideBanner,
}
