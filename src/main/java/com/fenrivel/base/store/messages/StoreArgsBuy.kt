/*
 * Arguments of a buy request, bound by Gson through the SerializedName keys; only exchangeData and
 * group are declared nullable.
 */
package com.fenrivel.base.store.messages

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

data class StoreArgsBuy(
  @SerializedName("storeId") val storeId: String,
  @SerializedName("itemId") val itemId: String,
  @SerializedName("type") val type: String,
  @SerializedName("productId") val productId: String,
  @SerializedName("receiverUserId") val receiverUserId: String,
  @SerializedName("exchangeData") val exchangeData: JsonObject?,
  @SerializedName("group") val group: String?
)
