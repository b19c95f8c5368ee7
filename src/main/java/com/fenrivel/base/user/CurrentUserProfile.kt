package com.fenrivel.base.user

import com.google.gson.annotations.SerializedName

/**
 * Profile part of the user data; UserSessionManager takes its id and its username's name for
 * AppConfig and Crashlytics.
 */
data class CurrentUserProfile(
    @SerializedName("id")
    val id: String,

    @SerializedName("username")
    val username: Username,

    @SerializedName("isVip")
    val isVip: Boolean,

    @SerializedName("level")
    val level: Int,

    @SerializedName("inviteCode")
    val inviteCode: String? = null
)
