/*
 * Gson model of one local notification: an id, body text, a delay in milliseconds, and optional
 * title, forward target and JSON data.
 */
package com.fenrivel.base.notifications

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

/**
 * Java callers read id through getNotificationId, because of the JvmName on its getter.
 */
data class LocalNotificationData(
    @SerializedName("id")
    @get:JvmName("getNotificationId")
    val id: String,

    @SerializedName("showAfterMilliseconds")
    val showAfterMilliseconds: Long,

    @SerializedName("text")
    val text: String,

    @SerializedName("title")
    val title: String?,

    @SerializedName("forwardTo")
    val forwardTo: String?,

    @SerializedName("data")
    val data: JsonObject?
)
