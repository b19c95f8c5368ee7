package com.fenrivel.base.constants

/**
 * Facebook failures as the JS callback receives them: {code, description}.
 */
enum class FacebookConnectError(val code: Int, val description: String) {
    UNKNOWN(0, "Unknown Facebook error"),
    LOGIN_CANCELLED(1, "User cancelled login"),
    APPREQUEST_CANCELED(2, "User cancelled the app request"),
    APPREQUEST_ERROR(3, "App request failed"),
    GRAPH_PATH_RESPONSE(4, "Graph request failed")
}
