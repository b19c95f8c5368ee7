package com.fenrivel.base.store.messages

import com.google.gson.annotations.SerializedName
import com.google.gson.i

/**
 * The SerializedName keys fix the JSON field names, so property renames keep the wire format.
 */
data class StoreMessage(
  @SerializedName("action") val action: String,
  @SerializedName("args") val args: i
)
