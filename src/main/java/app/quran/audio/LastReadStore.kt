/*
 * Wraps the private SharedPreferences file named "common" with typed reads and writes. Each put
 * opens a fresh editor and commits synchronously. Ints are kept as strings, so getInt parses them
 * back. Reads given a null context return false, 0 or "" without touching storage.
 */
package app.quran.audio

import android.content.Context
import android.content.SharedPreferences

class LastReadStore protected constructor() {
    
    companion object {
        private var instance: LastReadStore? = null
        
        @JvmStatic
        fun getSharedInstance(): LastReadStore? {
            return getOrCreate()
        }
        
        @JvmStatic
        fun getInstance(): LastReadStore? {
            return getOrCreate()
        }

        /**
         * The store keeps no state of its own, so any instance returned here reads and writes the
         * same preferences file.
         */
        fun getOrCreate(): LastReadStore? {

            return instance ?: LastReadStore()
        }
    }
    
    fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences("common", Context.MODE_PRIVATE)
    }
    
    fun getEditor(context: Context): SharedPreferences.Editor {
        return getPrefs(context).edit()
    }
    
    fun putString(context: Context, key: String?, value: String?) {
        // commit blocks until the value is written, and its success result is ignored.
        getEditor(context).putString(key, value).commit()
    }
    
    fun putLong(context: Context, key: String?, value: Long) {
        getEditor(context).putLong(key, value).commit()
    }
    
    fun putBoolean(context: Context, key: String?, value: Boolean) {
        getEditor(context).putBoolean(key, value).commit()
    }
    
    /**
     * A key that was never written reads as true here, unlike getBoolean.
     */
    fun getBooleanOrTrue(context: Context, key: String?): Boolean {
        return getBooleanWithDefault(context, key, true)
    }
    
    fun getBoolean(context: Context?, key: String?): Boolean {
        return if (context == null) {
            false
        } else {
            getBooleanWithDefault(context, key, false)
        }
    }
    
    fun getBooleanWithDefault(context: Context, key: String?, default: Boolean): Boolean {
        return getPrefs(context).getBoolean(key, default)
    }
    
    fun getInt(context: Context?, key: String?): Int {
        return if (context == null) {
            0
        } else {
            // Expects the key to hold a numeric string as putInt writes it: "42" gives 42, and a
            // missing key gives 0.
            Integer.parseInt(getPrefs(context).getString(key, "0")!!)
        }
    }
    
    fun getString(context: Context?, key: String?): String {
        return if (context == null) {
            ""
        } else {
            getPrefs(context).getString(key, "")!!
        }
    }
    
    fun putInt(context: Context, key: String?, value: Int) {
        putString(context, key, value.toString())
    }
}
