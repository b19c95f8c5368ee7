package com.fenrivel.base.messages.ads

import com.google.gson.annotations.SerializedName

/**
 * The "admob" bridge message: {"action": ..., "args": {"id": ...}}. With every parameter
 * defaulted Gson builds it through the no-arg constructor, so a message without "args" keeps the
 * default placement.
 */
data class AdsBridgeRequest(
    @SerializedName("action")
    val action: EAdsBridgeAction? = null,

    @SerializedName("args")
    val args: AdsMessageArgsData = AdsMessageArgsData()
)
