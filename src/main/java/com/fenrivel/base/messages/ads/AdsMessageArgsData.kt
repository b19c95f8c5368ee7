/*
 * Arguments of an ads bridge request, with a default placement id.
 */
package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

data class AdsMessageArgsData(
    @SerializedName("id")
    val id: String? = "video_bonus_popup",
);
