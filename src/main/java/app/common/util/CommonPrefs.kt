/*
 * Typed get and put helpers over the private "common" shared preferences file, shared with
 * AppPrefs. A null context turns writes into no-ops and reads into false, 0 or null; the numbered
 * variants only forward to the plain getters.
 */
package app.common.util

import android.content.Context
import android.content.SharedPreferences

object CommonPrefs {

    /**
     * Returns the object itself, so Java code can reach it through a getInstance call.
     */
    @JvmStatic
    fun getInstance(): CommonPrefs = CommonPrefs

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("common", Context.MODE_PRIVATE)
    }

    fun getEditor(context: Context?): SharedPreferences.Editor? {
        return context?.let { getPrefs(it).edit() }
    }

    fun getString3(context: Context?, key: String?): String? = getString(context, key)

    fun getBoolean3(context: Context?, key: String?): Boolean = getBoolean(context, key)

    fun getBoolean(context: Context?, key: String?): Boolean {
        return context?.let { getPrefs(it).getBoolean(key, false) } ?: false
    }

    fun getBooleanOrDefault(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        // Unlike getBoolean, a null key also yields the default rather than reaching the
        // preferences.
        return if (context != null && key != null) {
            getPrefs(context).getBoolean(key, defaultValue)
        } else {
            defaultValue
        }
    }

    fun getInt3(context: Context?, key: String?): Int = getInt(context, key)

    fun getLong2(context: Context?, key: String?): Long = getLong(context, key)

    fun getInt(context: Context?, key: String?): Int {
        // An absent key reads as 0, the same as a null context, so callers cannot tell the two
        // apart.
        return context?.let { getPrefs(it).getInt(key, 0) } ?: 0
    }

    fun putInt(context: Context?, key: String?, value: Int) {
        context?.let {
            // commit writes synchronously; a null editor, which only comes from a null context,
            // skips the write.
            getEditor(it)?.putInt(key, value)?.commit()
        }
    }

    fun getLong(context: Context?, key: String?): Long {
        return context?.let { getPrefs(it).getLong(key, 0) } ?: 0
    }

    fun putLong(context: Context?, key: String?, value: Long) {
        context?.let {
            getEditor(it)?.putLong(key, value)?.commit()
        }
    }

    fun getString(context: Context?, key: String?): String? {
        return if (context != null && key != null) {
            getPrefs(context).getString(key, null)
        } else null
    }

    fun putString(context: Context?, key: String?, value: String?) {
        context?.let {
            getEditor(it)?.putString(key, value)?.commit()
        }
    }

    fun putBoolean(context: Context?, key: String?, value: Boolean) {
        context?.let {
            getEditor(it)?.putBoolean(key, value)?.commit()
        }
    }


}
