package com.fenrivel.base.messages

import com.google.gson.annotations.SerializedName

/**
 * The "tamatem" bridge request: {action, params: {url}}.
 */
data class TamatemRequest(
    @SerializedName("action") val action: ETamatemAction?,
    @SerializedName("params") val params: TamatemParams
)
