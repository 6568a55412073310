/*
 * Holds one article's id and name with a mutable download state, which starts IDLE, and a progress
 * value, which starts at 0; toString prints all four fields.
 */
package com.samsung.msci.aceh.features.hajj_umroh.data.model

class HajjArticle(val id: Int, val name: String) {
    enum class DownloadState {IDLE, DOWNLOADING, CANCELLING}
    var state: DownloadState = DownloadState.IDLE
    var downloadProgress: Int = 0

    override fun toString(): String {
        return "HajjArticle{" +
                "name='" + name + '\''.toString() +
                ", state=" + state +
                ", id=" + id +
                ", downloadProgress=" + downloadProgress +
                '}'
    }
}
