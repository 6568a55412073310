package adservices

import android.os.Build
import android.os.ext.SdkExtensions

/**
 * The AdServices extension version on Android S (API 31 and 32), where AdServices comes as an
 * extension; 0 on every other release.
 */
internal object AdServicesVersion {
    fun versionS(): Int =
        if (Build.VERSION.SDK_INT == 31 || Build.VERSION.SDK_INT == 32) {
            SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        } else {
            0
        }
}
