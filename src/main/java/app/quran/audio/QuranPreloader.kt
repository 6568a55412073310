/*
 * Copies each item's zip from the app's assets to its download file, extracts it on a background
 * AsyncTask and reports the outcome through Callback. Entries named as digits plus ".mp3" are
 * streamed to the item's unzip directory through EntryInputStream with cryptoKey. Other entries
 * are held in memory and saved to the verse cache, with a type chosen from the archive's file
 * name. Call execute() to start the work; any error cancels the task and deletes the download
 * files and unzip directories of items not yet finished.
 */
package app.quran.audio

import android.content.Context
import android.os.AsyncTask
import android.util.Log
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.quran.data.model.AudioItem
import com.samsung.msci.aceh.features.quran.data.model.QuranVerseCacheModel
import logging.Logger
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.io.ZipInputStream
import net.lingala.zip4j.model.FileHeader
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.util.Locale
import java.util.regex.Pattern

class QuranPreloader(
    private val items: List<AudioItem>?,
    private val context: Context?,
    private val callback: Callback?,
    private val surahNumber: Int
) {
    /**
     * Stays null until execute(), so cancelTask() does nothing before the task has started.
     */
    private var task: UnzipTask? = null
    private var cancelled = false
    /**
     * A null items list throws here at construction; the task works on this copy and shrinks it as
     * items finish.
     */
    private val itemsCopy: MutableList<AudioItem> = items!!.toMutableList()
    private val password: CharArray
    /**
     * Readable from outside but assigned only in init, where it takes AudioFiles.encryptKey once.
     */
    var cryptoKey: ByteArray
        private set

    interface Callback {
        /** Called just before the task begins.  */
        fun onStart()

        /** Called after the task completes without being cancelled.  */
        fun onComplete(surahNumber: Int, items: MutableList<AudioItem>)

        /** Called when an error occurs.  */
        fun onError(msg: String?, surahNumber: Int)
    }

    fun cancelTask() {
        if (task != null) {
            cancelled = true
            task!!.cancel(true)
        }
    }

    /**
     * Initiates the task to extract the encoded zip files
     */
    fun execute(): QuranPreloader {
        this.task = UnzipTask()
        // Uses the thread pool executor, so this task can run alongside other AsyncTasks instead
        // of waiting behind them on the serial executor.
        task!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        return this
    }

    fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
    }

    /**
     * Ignores its params and always returns null, so onPostExecute gets no useful result.
     */
    private inner class UnzipTask : AsyncTask<String?, Void?, String?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // DEBUG
            Logger.debug("", this)
            // DEBUG
            callback!!.onStart()
        }

        protected override fun doInBackground(vararg params: String?): String? {
            // DEBUG
            Logger.debug("doInBackground()", this)
            // DEBUG
            Log.d("Zip", "doInBackground")

            // Iterate over deployed asset list
            val iterator = itemsCopy.iterator()
            // For each item the steps are copy, extract, delete the copied zip, then remove the
            // item, so a failure leaves the item in the list for releaseItems to clean up.
            while (iterator.hasNext()) {
                val item = iterator.next()

                deployPreload(item)
                unzipFile(surahNumber, item.downloadFile.toString(), item.unzipDir.absolutePath)

                AudioItem.deleteRecursively(item.downloadFile)

                // Removing finished items keeps itemsCopy down to the items whose files still need
                // deleting if an error happens.
                iterator.remove()
            }

            releaseItems(itemsCopy)

            return null
        }

        /** Copy asset from application to the item's file.  */
        fun deployPreload(inputURL: AudioItem) {
            Log.d("Zip", "deployPreload " + inputURL.preloadedPath)

            // Copies only when checkPreloadedAsset returns a positive value; otherwise nothing is
            // written and extraction reads whatever is already at downloadFile.
            if (0L < inputURL.checkPreloadedAsset(context)) {
                val assets = context!!.assets

                var inputStream: InputStream? = null
                var out: OutputStream? = null

                try {
                    inputStream = assets.open(inputURL.preloadedPath!!)
                    out = QuranUtils.openOutputStream(inputURL.downloadFile)
                    val buffer = ByteArray(4096)
                    var size = 0
                    var read: Int
                    // read returns -1 at end of stream; size sums each chunk, so two full
                    // 4096-byte reads plus a 100-byte read give 8292.
                    while ((inputStream.read(buffer).also { read = it }) >= 0) {
                        out.write(buffer, 0, read)
                        size += read
                    }
                    inputURL.downloadedBytes = size.toLong()
                    out.flush()
                } catch (e: IOException) {
                    // Reports the write error through reportError, which cancels the task and
                    // deletes the pending items' files.
                    reportError(context!!.getString(R.string.quran_download_error_write_file))
                } finally {
                    QuranUtils.flushAndClose(out)
                    QuranUtils.closeQuietly(inputStream)
                }
            }
        }

        override fun onCancelled() {
            // DEBUG
            Logger.warn("onCancelled()", this)
            // DEBUG
            setCancelled(true)
            super.onCancelled()
        }

        protected override fun onPostExecute(s: String?) {
            super.onPostExecute(s)
            // DEBUG
            Logger.info("postExecute", UnzipTask::class.java)
            // DEBUG
            if (!isCancelled) {
                callback!!.onComplete(surahNumber, itemsCopy)
            }
        }

        /**
         * Returns "true" on every path, including errors, so callers can't tell success from the
         * return value; i is the surah number used as a cache key.
         */
        fun unzipFile(i: Int, zipFileLocation: String, unzipDirLocation: String): String {
            val zipFile: ZipFile
            try {
                zipFile = ZipFile(zipFileLocation)
            } catch (e: ZipException) {
                reportError(context!!.getString(R.string.unzip_error))
                // Without an opened archive there is nothing to read, so extraction stops here
                // after reporting.
                return "true"
            }


            try {
                if (zipFile.isEncrypted) {
                    // The password passes through CharCodec.shiftChars before it is set, and only
                    // for encrypted archives.
                    zipFile.setPassword(CharCodec.shiftChars(password))
                }
            } catch (e: ZipException) {
                reportError(context!!.getString(R.string.unzip_error))
            }

            var fileHeaderList: List<*>? = null

            try {
                fileHeaderList = zipFile.fileHeaders
            } catch (e: ZipException) {
                reportError(context!!.getString(R.string.unzip_error))
            }

            if (fileHeaderList != null) {
                // matches() tests the whole lower-cased entry name, so "001.MP3" matches but
                // "audio/001.mp3" does not and goes to the cache branch.
                val matchPatter = Pattern.compile("\\d+\\.mp3")
                for (index in 0..<fileHeaderList.size) {
                    val fileHeader = fileHeaderList[index] as FileHeader?

                    if (fileHeader != null) {
                        val ipsInputStream: ZipInputStream
                        try {
                            ipsInputStream = zipFile.getInputStream(fileHeader)
                        } catch (e: ZipException) {
                            Logger.error(e.message, QuranPreloader::class.java)
                            continue
                        }

                        val buff = ByteArray(4096)
                        val fileName = fileHeader.fileName.lowercase(Locale.getDefault())

                        val matcher = matchPatter.matcher(fileName)

                        var fout: OutputStream? = null

                        try {
                            if (matcher.matches()) {
                                // MP3 entries are copied byte by byte through EntryInputStream,
                                // built with cryptoKey and -1, instead of straight from the zip
                                // stream.
                                val bis = EntryInputStream(ipsInputStream, cryptoKey, -1)

                                // Uses the entry name as stored, not the lower-cased copy, so the
                                // file keeps its original case.
                                val path = unzipDirLocation + "/" + fileHeader.fileName

                                fout =
                                    BufferedOutputStream(QuranUtils.openOutputStream(File(path)))
                                var c: Int
                                while ((bis.read().also { c = it }) >= 0) {
                                    fout.write(c)
                                }

                                fout.flush()
                                fout.close()
                                bis.close()
                                ipsInputStream.close(false)
                            } else {
                                val bais = ByteArrayOutputStream()

                                var readLen: Int
                                while ((ipsInputStream.read(buff).also { readLen = it }) >= 0) {
                                    bais.write(buff, 0, readLen)
                                }

                                // The text before the last dot becomes the ayah number, e.g.
                                // "12.txt" gives 12; a name without a dot or with non-digits
                                // throws, and the IOException handler below does not catch that.
                                val nameFile =
                                    fileHeader.fileName.substring(0, fileHeader.fileName.lastIndexOf("."))
                                val ayah = nameFile.toInt()
                                // The cache type depends on the archive's own file name, not the
                                // entry name: "arabic" saves raw bytes as 0, "transcription" saves
                                // text as 1 and "translation" saves text as 2. The checks run in
                                // that order, and a name matching none saves nothing.
                                val path = zipFile.file.name
                                val v: QuranVerseCacheModel?
                                if (path.contains("arabic")) {
                                    v = QuranVerseCacheModel(i, ayah)
                                    v.setDataByte(bais.toByteArray())
                                    QuranVerseCacheModel.saveToCache(context, v, i, ayah, 0)
                                } else if (zipFile.file.name
                                        .contains("transcription")
                                ) {
                                    v = QuranVerseCacheModel(i, ayah)
                                    v.setDataText(
                                        decodeText(bais.toByteArray())
                                    )
                                    QuranVerseCacheModel.saveToCache(context, v, i, ayah, 1)
                                } else if (zipFile.file.name
                                        .contains("translation")
                                ) {
                                    v = QuranVerseCacheModel(i, ayah)
                                    v.setDataText(
                                        decodeText(bais.toByteArray())
                                    )
                                    QuranVerseCacheModel.saveToCache(context, v, i, ayah, 2)
                                }

                                ipsInputStream.close(false)
                            }
                        } catch (e: IOException) {
                            var msg = context!!.getString(R.string.unzip_error)
                            // When storage is low the write-file message replaces the generic
                            // unzip message, since the failure is more likely disk space.
                            if (QuranUtils.isStorageLow(context)) {
                                msg = context!!.getString(R.string.quran_download_error_write_file)
                            }
                            reportError(msg)
                            // Stops at the first I/O failure, so later entries in this archive are
                            // not extracted.
                            return "true"
                        } finally {
                            // fout is null for cache entries and already closed for MP3 entries,
                            // so this covers the case where writing threw before its own close.
                            QuranUtils.flushAndClose(fout)
                        }

                        // trimIndent drops the leading blank lines and indentation, so the log
                        // line reads "Done extracting: " plus the name.
                        Logger.info(
                            "\n                                    \n                                    Done extracting: ${fileHeader.fileName}".trimIndent(),
                            UnzipTask::class.java
                        )
                    } else {
                        Logger.info("FileHeader does not exist", UnzipTask::class.java)
                    }
                }
            }

            return "true"
        }

        /** Decode text.  */
        fun decodeText(bytes: ByteArray?): String? {
            var msg: String?

            try {
                // Decodes as UTF-8; a null array throws here instead of returning null.
                msg = String(bytes!!, charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                Log.e("Zip", e.message ?: e.toString())
                msg = ""
            }

            if (msg.startsWith("\uFEFF")) {
                msg = msg.substring(1)
            }

            return msg
        }

        fun reportError(msg: String?) {
            // cancel(true) makes isCancelled true right away, so onError fires at most once per
            // run and later errors are ignored.
            if (!isCancelled) {
                cancelTask()
                releaseItems(itemsCopy)
                if (callback != null) {
                    callback!!.onError(msg, surahNumber)
                }
            }
        }
    }

    companion object {
        /**
         * Deletes both the download file and the unzip directory of every item still in the list,
         * then empties it. It is kept in the companion object so it uses only the list it is
         * given.
         */
        private fun releaseItems(list: MutableList<AudioItem>) {
            for (item in list) {
                AudioItem.deleteRecursively(item.downloadFile)
                AudioItem.deleteRecursively(item.unzipDir)
            }

            list.clear()
        }
    }

    init {
        password = CharArray(0)
        cryptoKey = AudioFiles.encryptKey

    }
}
