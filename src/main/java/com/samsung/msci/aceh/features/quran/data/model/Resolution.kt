/*
 * Serializable holder for a height, a width and a resolution string.
 */
package com.samsung.msci.aceh.features.quran.data.model

import java.io.Serializable

class Resolution : Serializable {
    @JvmField
    var height = 0
    @JvmField
    var width = 0
    @JvmField
    var resolution: String? = null

    companion object
}
