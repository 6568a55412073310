/*
 * Singleton factory and helper for the Quran audio feature: callers get the one shared instance
 * through getInstance and use it to build downloaders, preloaders, intents and dialog fragments.
 * It also has two lookups, one choosing a resolution label from a list and one reading the saved
 * language setting. The instance keeps no state of its own, so its methods can be called in any
 * order.
 */
package app.quran.audio

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.DialogFragment
import logging.Logger
import app.quran.ReciterDialogFragment
import app.quran.TextSizeDialogFragment
import com.samsung.msci.aceh.features.quran.data.model.AudioItem
import com.samsung.msci.aceh.features.quran.data.model.Resolution
import java.util.Locale

class AppFactory private constructor() {

    companion object {
        private var peekInstance: AppFactory? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AppFactory? {
            Logger.info("getInstance", AppFactory::class.java)
            if (peekInstance == null) {
                peekInstance = AppFactory()
            }
            return peekInstance
        }
    }

    init {
        Logger.debug("Constractor", this)
    }

    fun createDownloader(
        downloadUrl: ArrayList<AudioItem>,
        activities: Activity,
        callback: AudioDownloader.DownloadCallback?,
    ): AudioDownloader {
        return AudioDownloader(downloadUrl, activities, callback)
    }

    fun createIntent(context: Context?, cls: Class<*>?): Intent? {
        return Intent(context, cls)
    }

    fun createDialog(
        list: List<AudioItem>?, context: Context?,
        callback: QuranPreloader.Callback?,
        i: Int,
    ): QuranPreloader {
        return QuranPreloader(list, context, callback, i)
    }

    /**
     * Returns the label of the widest entry whose width does not exceed the target. With target
     * "720" and widths 480, 720 and 1080, it picks the 720 entry; because of >=, a later entry
     * wins a tie. If no entry fits, the input string comes back unchanged, and a non-numeric
     * target makes toInt throw.
     */
    fun pickResolution(resolution: String, listResolution: ArrayList<Resolution>): String {
        var bestResolution = resolution
        val targetResolution = bestResolution.toInt()
        var foundWidth = Int.MIN_VALUE
        for (res in listResolution) {
            val width = res.width
            if (width <= targetResolution && width >= foundWidth) {
                foundWidth = width
                bestResolution = res.resolution!!
            }
        }
        return bestResolution
    }

    fun getLanguage(context: Context?): String? {
        val lastReadStore = LastReadStore.getInstance()
        val lang = lastReadStore?.getString(context, "setting_language")
?.lowercase(Locale.getDefault())
        if (lang != null) {
            val lowercaseLang = lang.lowercase(Locale.getDefault())
            // The stored value "in" is returned as "id"; any other value comes back lowercased,
            // and the result is null when the store or the setting is missing.
            if ("in" == lowercaseLang) {
                return "id"
            }
        }
        return lang
    }

    fun getLanguageCode(context: Context?): String {
        return "id"
    }

    /**
     * Only these two dialog classes are created; any other class yields null.
     */
    fun createFragment(fragment: Class<*>): DialogFragment? {
        return if (fragment == TextSizeDialogFragment::class.java) {
            TextSizeDialogFragment()
        } else if (fragment == ReciterDialogFragment::class.java) {
            ReciterDialogFragment()
        } else {
            null
        }
    }
}
