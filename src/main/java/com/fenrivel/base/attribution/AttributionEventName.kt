package com.fenrivel.base.attribution

import android.content.Context

/**
 * Attribution events; the token is the event name the attribution SDK logs.
 */
enum class AttributionEventName(private val eventName: String) {
    PURCHASE("purchase"),
    REGISTER("register"),
    LEVEL_2("level_2"),
    LEVEL_3("level_3"),
    LEVEL_4("level_4"),
    LEVEL_5("level_5"),
    LEVEL_7("level_7"),
    LEVEL_10("level_10"),
    MATCH_STARTED("match_started"),
    MATCH_WON("match_won"),
    RV_WATCHED("rv_watched");

    fun token(context: Context): String? = eventName
}
