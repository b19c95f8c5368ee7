package com.fenrivel.base.requests.login

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The registered session, passed on to the web game as it came: the shape that
 * UserSessionManager.login later reads back (token and userData).
 */
data class MobileLoginResponse(
    @SerializedName("token")
    val token: String?,

    @SerializedName("userData")
    val userData: JsonObject?
)
