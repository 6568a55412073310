/*
 * Reads the app's version name from the package manager, returning an empty string when the name
 * is null or the package lookup fails.
 */
package app.analytics

import android.content.Context
import android.content.pm.PackageManager

object AppVersionInfo {

    @JvmStatic
    fun getAppVersion(context: Context): String {
        return try {
            val version = context.packageManager
                .getPackageInfo(context.packageName, 0).versionName
            version ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

    }
}
