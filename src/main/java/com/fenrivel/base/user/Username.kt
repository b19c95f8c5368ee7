/*
 * Gson model for a single name, under the JSON key name.
 */
package com.fenrivel.base.user

import com.google.gson.annotations.SerializedName

data class Username(
    @SerializedName("name")
    val name: String
)
