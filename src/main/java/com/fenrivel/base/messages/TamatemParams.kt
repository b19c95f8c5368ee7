/*
 * Holds the url field of a request's params object, defaulting to empty.
 */
package com.fenrivel.base.messages

import com.google.gson.annotations.SerializedName

data class TamatemParams(
    @SerializedName("url") val url: String? = ""
)
