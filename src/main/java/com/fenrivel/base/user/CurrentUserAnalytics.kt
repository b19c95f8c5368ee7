/*
 * Analytics ids for the user, nullable, defaulting to empty strings.
 */
package com.fenrivel.base.user

import com.google.gson.annotations.SerializedName

data class CurrentUserAnalytics(
    @SerializedName("userId")
    val userId: String ?= "",

    @SerializedName("sessionId")
    val sessionId: String ?= "",
)
