package com.fenrivel.base.store.messages

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName keys fix the JSON field names, so property renames keep the wire format.
 * args is itself JSON text, parsed again into the action's args type.
 */
data class StoreMessage(
  @SerializedName("action") val action: String,
  @SerializedName("args") val args: String
)
