/*
 * Actions a request can name. Gson maps the JSON string login to Login.
 */
package com.fenrivel.base.messages

import com.google.gson.annotations.SerializedName

enum class ETamatemAction {
    @SerializedName("login") Login
}
