package com.fenrivel.base.user

import com.google.gson.annotations.SerializedName

/**
 * Gson model of the user payload that UserSessionManager parses from the "userData" JSON: profile,
 * analytics and settings objects plus optional verified and affiliateId.
 */
data class CurrentUserData(
    @SerializedName("profile")
    val userProfile: CurrentUserProfile,

    @SerializedName("verified")
    val verified: Boolean?,

    @SerializedName("affiliateId")
    val affiliateId: String?,

    @SerializedName("analytics")
    val analytics: CurrentUserAnalytics,

    @SerializedName("settings")
    val settings: CurrentUserSettings
)
