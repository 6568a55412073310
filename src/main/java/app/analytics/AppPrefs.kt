/*
 * Reads and writes strings in the private "common" shared preferences file, the same file
 * CommonPrefs uses, so both see the same keys.
 */
package app.analytics

import android.content.Context
import android.content.SharedPreferences

object AppPrefs {

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("common", Context.MODE_PRIVATE)
    }

    fun getEditor(context: Context?): SharedPreferences.Editor? {
        return context?.let { getPrefs(it).edit() }
    }

    fun getString(context: Context?, key: String?): String? {
        return if (context != null && key != null) {
            getPrefs(context).getString(key, null)
        } else null
    }

    /**
     * Returns the default when the context or key is null or the key is absent.
     */
    fun getStringOrDefault(context: Context?, key: String?, defaultValue: String): String {
        return if (context != null && key != null) {
            getPrefs(context).getString(key, defaultValue) ?: defaultValue
        } else {
            defaultValue
        }
    }

    /**
     * A null context makes this a no-op; commit writes synchronously before returning.
     */
    fun putString(context: Context?, key: String?, value: String?) {
        context?.let {
            getEditor(it)?.putString(key, value)?.commit()
        }
    }
}
