/*
 * Keeps the app's settings in the default SharedPreferences, with one getter and one setter per
 * key. Each setting is a Pair of the stored key name and the default returned when nothing is
 * stored. The server address and port entries take their defaults from resources, so they stay
 * unset until init runs. Setters write asynchronously with apply, and getters read back with the
 * paired default. getString, setString and remove work on any key.
 */
package com.fenrivel.utils.helpers

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.fenrivel.vipspades.R

object AppConfig {

    /**
     * Assigned only in init; any read or write before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * These key and default pairs get their defaults from resources in init, so their getters and
     * setters fail before init.
     */
    private lateinit var targetUrlEntry: Pair<String, String>
    private lateinit var portEntry: Pair<String, Int>
    private lateinit var apiUrlEntry: Pair<String, String>
    private lateinit var envApiUrlEntry: Pair<String, String>
    private lateinit var socketUrlEntry: Pair<String, String>

    /**
     * Key and default pairs fixed when the object loads; the first element is the name the value
     * is stored under.
     */
    private val appCurrentVersionEntry = Pair("appCurrentVersion", "0")
    private val firstTimeLaunchEntry = Pair("firstTimeLaunch", true)
    private val googleUserIdEntry = Pair("googleUserId", "")
    private val advertIdEntry = Pair("advertID", "")
    private val mobileIdEntry = Pair("mobileID", "")
    private val authTokenEntry = Pair("authToken", "")
    private val firebaseTokenEntry = Pair("firebaseToken", "")
    private val userIdEntry = Pair("userID", "")
    private val userNameEntry = Pair("userName", "")
    private val helpshiftConversationsEntry = Pair("helpshiftConversations", 0)
    /**
     * The default is taken once, when the object is first initialized. With nothing stored,
     * getHelpshiftConversationsDate returns that moment, not the time of the call.
     */
    private val helpshiftConversationsDateEntry =
        Pair("helpshiftConversationsDate", System.currentTimeMillis())
    private val lastInitiatedPurchaseEntry = Pair("lastInitiatedPurchase", "")
    private val feedbackAlertEntry = Pair("isFeedbackAlert", false)
    private val transactionIdsEntry = Pair("transactionIds", setOf<String>())

    fun setEnvApiUrl(value: String?) {
        // apply queues the disk write and returns at once; a read right after it already sees the
        // new value in memory.
        with(preferences.edit()) {
            // Passing null removes the key, so getEnvApiUrl then returns its resource default
            // again.
            putString(envApiUrlEntry.first, value)
            apply()
        }
    }

    fun setFirebaseToken(value: String?) {
        with(preferences.edit()) {
            putString(firebaseTokenEntry.first, value)
            apply()
        }
    }

    fun setFirstTimeLaunch(value: Boolean) {
        with(preferences.edit()) {
            putBoolean(firstTimeLaunchEntry.first, value)
            apply()
        }
    }

    fun setGoogleUserId(value: String?) {
        with(preferences.edit()) {
            putString(googleUserIdEntry.first, value)
            apply()
        }
    }

    fun setHelpshiftConversations(value: Int) {
        with(preferences.edit()) {
            putInt(helpshiftConversationsEntry.first, value)
            apply()
        }
    }

    fun setHelpshiftConversationsDate(value: Long) {
        with(preferences.edit()) {
            putLong(helpshiftConversationsDateEntry.first, value)
            apply()
        }
    }

    fun setLastInitiatedPurchase(value: String?) {
        with(preferences.edit()) {
            putString(lastInitiatedPurchaseEntry.first, value)
            apply()
        }
    }

    fun setMobileId(value: String?) {
        with(preferences.edit()) {
            putString(mobileIdEntry.first, value)
            apply()
        }
    }

    fun setPort(value: Int) {
        with(preferences.edit()) {
            // Stored with putInt and read with getInt; a value of another type under the same key
            // would make the read throw ClassCastException.
            putInt(portEntry.first, value)
            apply()
        }
    }

    fun setSocketUrl(value: String?) {
        with(preferences.edit()) {
            putString(socketUrlEntry.first, value)
            apply()
        }
    }

    fun setTargetUrl(value: String?) {
        with(preferences.edit()) {
            putString(targetUrlEntry.first, value)
            apply()
        }
    }

    fun setTransactionIds(value: Set<String>?) {
        with(preferences.edit()) {
            // A null set removes the key, and getTransactionIds then falls back to the empty
            // default set.
            putStringSet(transactionIdsEntry.first, value)
            apply()
        }
    }

    fun setUserId(value: String?) {
        with(preferences.edit()) {
            putString(userIdEntry.first, value)
            apply()
        }
    }

    fun setUserName(value: String?) {
        with(preferences.edit()) {
            putString(userNameEntry.first, value)
            apply()
        }
    }

    fun getAdvertId(): String? = preferences.getString(advertIdEntry.first, advertIdEntry.second)

    fun getApiUrl(): String? = preferences.getString(apiUrlEntry.first, apiUrlEntry.second)

    /**
     * Both a missing key and a null result become an empty string, so callers never receive null
     * here.
     */
    fun getString(key: String): String {
        return preferences.getString(key, "") ?: ""
    }

    fun getAppCurrentVersion(): String? =
        preferences.getString(appCurrentVersionEntry.first, appCurrentVersionEntry.second)

    fun getAuthToken(): String? = preferences.getString(authTokenEntry.first, authTokenEntry.second)

    fun getEnvApiUrl(): String? =
        preferences.getString(envApiUrlEntry.first, envApiUrlEntry.second)

    fun getFirebaseToken(): String? =
        preferences.getString(firebaseTokenEntry.first, firebaseTokenEntry.second)

    fun getGoogleUserId(): String? =
        preferences.getString(googleUserIdEntry.first, googleUserIdEntry.second)

    /**
     * Returns 0 when no count has been stored.
     */
    fun getHelpshiftConversations(): Int =
        preferences.getInt(helpshiftConversationsEntry.first, helpshiftConversationsEntry.second)

    fun getHelpshiftConversationsDate(): Long =
        preferences.getLong(
            helpshiftConversationsDateEntry.first,
            helpshiftConversationsDateEntry.second
        )

    fun getLastInitiatedPurchase(): String? =
        preferences.getString(lastInitiatedPurchaseEntry.first, lastInitiatedPurchaseEntry.second)

    fun getMobileId(): String? =
        preferences.getString(mobileIdEntry.first, mobileIdEntry.second)

    fun getPort(): Int = preferences.getInt(portEntry.first, portEntry.second)

    fun getSocketUrl(): String? =
        preferences.getString(socketUrlEntry.first, socketUrlEntry.second)

    fun getTargetUrl(): String? = preferences.getString(targetUrlEntry.first, targetUrlEntry.second)

    /**
     * With no stored set, the shared empty default comes back. The returned set should not be
     * changed in place, because SharedPreferences may hand back its own instance.
     */
    fun getTransactionIds(): Set<String>? =
        preferences.getStringSet(transactionIdsEntry.first, transactionIdsEntry.second)

    fun getUserId(): String? = preferences.getString(userIdEntry.first, userIdEntry.second)

    // The id of the user signed in last, which the app sends as its uid.
    fun getUid(): String? = getUserId()

    // Must be called before any other member; the URL and port defaults come from resources.
    fun init(context: Context) {
        // Opens the app-wide default preferences file, so this store is shared with any other code
        // that uses PreferenceManager defaults.
        preferences = PreferenceManager.getDefaultSharedPreferences(context)

        // The resource values only serve as defaults; a value already stored under targetURL still
        // wins in getTargetUrl.
        targetUrlEntry = Pair("targetURL", context.resources.getString(R.string.LOAD_URL))
        portEntry = Pair("port", context.resources.getInteger(R.integer.PORT))
        apiUrlEntry = Pair("apiURL", context.resources.getString(R.string.API_URL))
        envApiUrlEntry = Pair("envApiURL", context.resources.getString(R.string.ENV_API_URL))
        socketUrlEntry = Pair("socketURL", context.resources.getString(R.string.SOCKET_URL))
    }

    fun isFeedbackAlert(): Boolean =
        preferences.getBoolean(feedbackAlertEntry.first, feedbackAlertEntry.second)

    /**
     * Stays true until setFirstTimeLaunch(false) has been stored.
     */
    fun isFirstTimeLaunch(): Boolean =
        preferences.getBoolean(firstTimeLaunchEntry.first, firstTimeLaunchEntry.second)

    /**
     * After removal, the typed getter for that key returns its default again.
     */
    fun remove(key: String) {
        with(preferences.edit()) {
            remove(key)
            apply()
        }
    }

    fun setAdvertId(value: String?) {
        with(preferences.edit()) {
            putString(advertIdEntry.first, value)
            apply()
        }
    }

    fun setApiUrl(value: String?) {
        with(preferences.edit()) {
            putString(apiUrlEntry.first, value)
            apply()
        }
    }

    /**
     * Writes under any key, including those used by the typed setters, so it can replace their
     * values with a string.
     */
    fun setString(key: String, value: String) {
        with(preferences.edit()) {
            putString(key, value)
            apply()
        }
    }

    fun setAppCurrentVersion(value: String?) {
        with(preferences.edit()) {
            putString(appCurrentVersionEntry.first, value)
            apply()
        }
    }

    fun setAuthToken(value: String?) {
        with(preferences.edit()) {
            putString(authTokenEntry.first, value)
            apply()
        }
    }
}
