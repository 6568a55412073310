package app.common.util

import com.google.firebase.remoteconfig.a_2
import h8.i_2

object RemoteConfigHolder {

    /**
     * Volatile so an instance stored by one thread is seen by others.
     */
    @Volatile
    private var remoteConfig: a_2? = null

    @JvmStatic
    fun getRemoteConfig(): a_2? {
        if (remoteConfig == null) {
            remoteConfig = createRemoteConfig()
        }
        return remoteConfig
    }

    // Fetch at most once an hour, with a 10 second fetch timeout.
    private fun createRemoteConfig(): a_2 {
        // Settings are applied before returning, so callers never receive the instance with
        // default settings.
        val firebaseRemoteConfig = a_2.i()
        val configSettings = i_2.b_2()
            .e(3600)
            .d(10)
            .c()
        firebaseRemoteConfig.r(configSettings)
        return firebaseRemoteConfig
    }


}
