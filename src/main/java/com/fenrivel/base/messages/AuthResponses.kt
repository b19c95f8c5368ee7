package com.fenrivel.base.messages

import com.google.gson.annotations.SerializedName

/**
 * What the third-party sign-in page hands back in the returning intent's query, sent to the
 * pending callback as JSON.
 */
data class AuthCodeResponse(@SerializedName("code") val code: String)

data class AuthErrorResponse(@SerializedName("error") val error: String)
