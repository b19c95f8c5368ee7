/*
 * Gson model for the voice-token reply. token stays null when the field is absent, and only
 * reflection can set it.
 */
package com.fenrivel.base.requests.vivox

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VivoxTokenResponse {
    @SerializedName("token")
    @Expose
    var token: String? = null
        private set
}
