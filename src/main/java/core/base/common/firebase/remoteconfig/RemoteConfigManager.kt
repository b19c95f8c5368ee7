package core.base.common.firebase.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Holds the one Remote Config instance that the startup fetch sets up and activates, for the
 * readers that come later (version check, sign-up secret).
 */
class RemoteConfigManager private constructor() {

    private var config: FirebaseRemoteConfig? = null

    fun getRemoteConfig(): FirebaseRemoteConfig =
        config ?: FirebaseRemoteConfig.getInstance().also { config = it }

    fun setRemoteConfig(remoteConfig: FirebaseRemoteConfig) {
        config = remoteConfig
    }

    companion object {
        private val instance = RemoteConfigManager()

        @JvmStatic
        fun getInstance(): RemoteConfigManager = instance
    }
}
