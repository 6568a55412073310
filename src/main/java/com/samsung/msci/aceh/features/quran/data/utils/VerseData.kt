package com.samsung.msci.aceh.features.quran.data.utils

import java.io.Serializable

/**
 * Holds one verse's text as a String and/or a ByteArray. The two forms are stored separately, and
 * setting one never updates the other.
 */
class VerseData(surahId: Int, verseId: Int) : Serializable {
    /**
     * @return the surahId
     */
    /**
     * @param surahId the surahId to set
     */
    var surahId = 1
    /**
     * @return the verseId
     */
    /**
     * @param verseId the verseId to set
     */
    var verseId = 1

    /* Contains data of the verse text in BYTE[] format. */
    private var dataByte: ByteArray? = null

    fun setDataText(dataText: String?) {
        this.dataText = dataText
    }

    /* Contains data of the verse text in STRING format. */
    private var dataText: String? = null

    /**
     * Returns the verse text in string form.
     */
    fun readDataText(): String? {
        return dataText
    }

    /**
     * The constructor arguments always overwrite the default of 1.
     */
    init {
        this.surahId = surahId
        this.verseId = verseId
    }

    fun getDataByte(): ByteArray? {
        return dataByte
    }

    fun getDataText(): String? {
        return dataText
    }

    fun setDataByte(data: ByteArray?) {
        dataByte = data
    }

    /**
     * Returns the verse text in byte form.
     */
    fun readDataByte(): ByteArray? {
        return dataByte
    }

    companion object {
        /**
         * Changing this value makes previously serialized instances fail to deserialize with
         * InvalidClassException.
         */
        private const val serialVersionUID: Long = -4973564894904013235L
    }
}
