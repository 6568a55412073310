/*
 * Creates the Firebase Remote Config instance lazily on the first call that finds it null and
 * returns that same instance after that.
 */
package app.common.util

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigHolder {

    @Volatile
    private var remoteConfig: FirebaseRemoteConfig? = null

    @JvmStatic
    fun getRemoteConfig(): FirebaseRemoteConfig? {
        if (remoteConfig == null) {
            remoteConfig = createRemoteConfig()
        }
        return remoteConfig
    }

    // Fetch at most once an hour, with a 10 second fetch timeout.
    private fun createRemoteConfig(): FirebaseRemoteConfig {
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .setFetchTimeoutInSeconds(10)
            .build()
        // The settings are applied asynchronously and the instance is returned without waiting for
        // that task to finish.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings)
        return firebaseRemoteConfig
    }


}
