/*
 * Process-wide singleton session state. login stores the token, then updateUserData parses the
 * user JSON with Gson and copies the user id, username and token into AppConfig and Crashlytics.
 */
package com.fenrivel.base.user

import com.fenrivel.utils.helpers.AppConfig
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

object UserSessionManager {
    var userData: CurrentUserData? = null
        private set

    var token: String = ""
        private set

    // The first element of args holds the session "token" and the "userData" object
    fun login(args: JSONArray) {
        // Must run before updateUserData, which forwards the token; getJSONObject and getString
        // throw JSONException when a key is missing.
        token = args.getJSONObject(0).getString("token")
        val userData = args.getJSONObject(0).getJSONObject("userData")
        updateUserData(userData)
    }

    fun updateUserData(userData: JSONObject) {
        val currentUserData = Gson().fromJson(userData.toString(), CurrentUserData::class.java)
        this.userData = currentUserData
        // A missing profile or id yields "", not null.
        val userId = this.userData?.userProfile?.id ?: ""
        var userName = ""
        this.userData?.userProfile?.username?.name?.let {
            userName = it
        }
        AppConfig.setUserId( userId )
        AppConfig.setUserName( userName )
        // The token is the one last set by login; calling updateUserData with no earlier login
        // passes "".
        AppConfig.setAuthToken(token)
        FirebaseCrashlytics.getInstance().setUserId(userId)
    }
}
