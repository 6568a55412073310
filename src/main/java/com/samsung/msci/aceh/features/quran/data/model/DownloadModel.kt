/*
 * Base class for a downloadable Quran asset. It holds the source address, the total and downloaded
 * byte counters, the target file and an AssetType tag. The constructor routes the source through
 * setDownloadFrom, so an override in a subclass also receives the initial value.
 */
package com.samsung.msci.aceh.features.quran.data.model

import android.util.Log
import java.io.File

abstract class DownloadModel(sourceUrl: String?) {
    @JvmField
    protected var downloadFrom: String? = null
    @JvmField
    var totalBytes: Long = 0
    @JvmField
    var downloadedBytes: Long = 0
    @JvmField
    protected var file: File? = null
    @JvmField
    var assetType: AssetType? = null

    enum class AssetType {
        ASSET_QURAN_ARABIC,
        ASSET_QURAN_TRANSLATION,
        ASSET_QURAN_TRANSCRIPTION,
        ASSET_QURAN_AUDIO,
        ASSET_QURAN_COUNT_ALL,
        ASSET_INFO_LAJNAH,
        ASSET_INFO_TAJWID,
        ASSET_INFO_TRANSLITERATION
    }

    /**
     * Logs the stored source at debug level on every read.
     */
    open fun getDownloadFrom(): String? {
        Log.d("dev.log", "getDownloadFrom $downloadFrom")
        return downloadFrom
    }

    /**
     * Returns this so setters can be chained after construction.
     */
    open fun setDownloadFrom(downloadFrom: String?): DownloadModel {
        this.downloadFrom = downloadFrom
        return this
    }

    init {
        setDownloadFrom(sourceUrl)
    }

    companion object
}
