/*
 * Keeps one shared MediaPlayer and its playback state in static fields that Java can reach. setup
 * installs a player and resets the state, playBytes copies bytes to a cache file and plays them
 * through that player, and stop releases the player and clears the state. setup must therefore run
 * before playBytes.
 */
package app.quran.player

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log

import app.quran.QuranVerseController

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object AudioPlayer {
    @JvmStatic var source: QuranVerseController? = null
     @JvmStatic var player: MediaPlayer? = null
    @JvmStatic var audioPaused = false
    @JvmStatic var audioCompleted = false
    @JvmStatic var state: String? = null
    @JvmStatic var filename = 0
    @JvmStatic var surahId = 0
    @JvmStatic var position = 0
    @JvmStatic var counter = 0

    @JvmStatic
    fun stop() {
        // A paused or finished player is released as well, and the field is nulled so later
        // callers see null rather than a released player.
        player?.let { player ->
            if (player.isPlaying)
                player.stop()

            player.release()
            this@AudioPlayer.player = null
        }

        audioPaused = false
        // Unlike setup, stop marks the audio completed and sets surahId to -1, and it leaves
        // counter unchanged.
        audioCompleted = true
        state = "stop"
        filename = -1
        surahId = -1
        position = 0
        this@AudioPlayer.source = null
    }

    @JvmStatic
    fun setup(mp: MediaPlayer, label: Int, surah: Int, source: QuranVerseController?) {
        // Release the previous player only when a different one replaces it
        if (this@AudioPlayer.player != null && this@AudioPlayer.player !== mp) {
            this@AudioPlayer.player?.release()
        }
        this@AudioPlayer.player = mp
        counter = label
        state = "stop"
        audioPaused = false
        audioCompleted = false
        filename = -1
        surahId = surah
        position = 0
        this@AudioPlayer.source = source
    }

    @JvmStatic
    @Throws(IOException::class)
    fun playBytes(
        nbs: ByteArray?,
        context: Context,
        completionListener: MediaPlayer.OnCompletionListener?
    ) {

        var fis: FileInputStream? = null
        var baos: FileOutputStream? = null
        var tempFile: File? = null

        try {

            val file = File.createTempFile(
                "temp",
                "mp3",
                context.applicationContext.cacheDir
            )

            tempFile = file
            file.deleteOnExit()
            baos = FileOutputStream(file)
            // When nbs is null nothing is written, so the player gets an empty file and the stream
            // is closed only in finally.
            nbs?.let { bs ->
                baos.write(bs)
                baos.close()
            }


            fis = FileInputStream(file)

            // If setup has not run, player!! throws NullPointerException, which the catch below
            // prints, so nothing plays.
            player!!.apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnCompletionListener(completionListener)
                reset()
                val fd = fis.fd
                // sync flushes the descriptor to storage before the player reads from it.
                fd.sync()
                // The source spans the whole file from offset 0, and prepare loads it
                // synchronously before start.
                setDataSource(fd, 0L, file.length())
                prepare()
                setVolume(0f, 0f)
                start()
                setVolume(1f, 1f)
            }
            fis.close()

        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (iae: NullPointerException) {
            iae.printStackTrace()
        } finally {
            try {
                fis?.close()
            } catch (ex: java.lang.Exception) {
            }

            try {
                baos?.close()
            } catch (ex: java.lang.Exception) {
            }

            // The player holds its own descriptor, so the cache file can go once the streams are closed.
            tempFile?.delete()
        }
    }

    @JvmStatic
    fun logState() {
        Log.d(
            "SALAAM",
            "[AudioPlayer counter $counter, state $state, audioCompleted $audioCompleted, audioPaused $audioPaused, filename $filename, audioSurahId $surahId]"
        )
    }
}
