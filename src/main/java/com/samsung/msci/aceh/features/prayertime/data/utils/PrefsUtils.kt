/*
 * Wraps one private SharedPreferences file, aceh_prayertime_module, with typed read and write
 * helpers. Each read fetches the file through getPreferences. Each write opens a fresh editor and
 * saves it with commit().
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import android.content.Context
import android.content.SharedPreferences

object PrefsUtils {

    @JvmStatic
    fun getInstance(): PrefsUtils {
        return this
    }

    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("aceh_prayertime_module", Context.MODE_PRIVATE);
    }

    fun getEditor(cont: Context): SharedPreferences.Editor {
        return getPreferences(cont).edit()
    }

    /**
     * A null context or a missing key both yield the default: null here and false in getBoolean2.
     */
    fun getString2(context: Context?, key: String?): String? {
        return if (context == null) null else getPreferences(context).getString(key, null)
    }

    fun getBoolean2(context: Context?, key: String?): Boolean {
        return if (context == null) false else getPreferences(context).getBoolean(key, false)
    }

    /**
     * A missing key reads as 0, the same as a stored 0.
     */
    fun getInt2(context: Context, key: String?): Int {
        return getPreferences(context).getInt(key, 0)
    }

    fun putInt2(context: Context, key: String?, value: Int) {
        // commit() writes synchronously; its success flag is not returned to the caller.
        getEditor(context).putInt(key, value).commit()
    }

    fun putString2(context: Context?, key: String?, value: String?) {
        // Unlike the nullable-context getters, this writer throws NullPointerException when the
        // context is null instead of returning quietly.
        if (null == context) {
            throw NullPointerException("Context cannot be null to save data")
        }
        getEditor(context).putString(key, value).commit()
    }

    fun putBoolean2(context: Context, key: String?, value: Boolean) {
        getEditor(context).putBoolean(key, value).commit()
    }
}
