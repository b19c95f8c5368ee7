package com.fenrivel.base.user

import com.google.gson.annotations.SerializedName

/**
 * User settings; lang is nullable with an empty-string default.
 */
data class CurrentUserSettings(
    @SerializedName("lang")
    val lang: String ?= ""
)
