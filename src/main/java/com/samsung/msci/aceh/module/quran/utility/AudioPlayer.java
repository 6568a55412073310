package com.samsung.msci.aceh.module.quran.utility;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays in-memory audio through a MediaPlayer supplied by the caller and reports completion to the
 * listener.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    private AudioPlayerListener listener = null;
    private MediaPlayer media;
    /**
     * Static, so all instances share the AudioManager assigned last; mute and unMute fetch it
     * again only when it is null.
     */
    public static AudioManager audioManager;
    private Context context;
    private Fragment fragment;

    /**
     * To mute/unmute the audio
     */
    private boolean muted = false;

    public AudioPlayer(Fragment fragment, MediaPlayer media, AudioPlayerListener listener) {
        this.listener = listener;
        this.media = media;
        this.fragment = fragment;
        // The fragment must be attached, because getActivity() must not return null here. Only the
        // application context is kept.
        this.context = fragment.getActivity().getApplicationContext();
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public AudioPlayer(Fragment fragment, MediaPlayer media, AudioPlayerListener listener, int i) {
        this.listener = listener;
        this.media = media;
        this.fragment = fragment;
        this.context = fragment.getActivity().getApplicationContext();
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Method which will copy the given media data to "copy/copy.mp3" on the
     * external storage
     *
     * @throws IOException
     */
    private void copyFile(byte[] file) throws IOException {
        // Null or empty data writes nothing and leaves any existing copy as it is.
        if (file == null || file.length == 0)
            return;
        FileOutputStream fos = null;
        try {
            // Opens a file to copy the data into
            File mSdcard = Environment.getExternalStorageDirectory();
            File mFolder = new File(mSdcard.getAbsolutePath() + "/copy");
            mFolder.mkdirs();
            File mCopiedFile = new File(mFolder, "copy.mp3");

            fos = new FileOutputStream(mCopiedFile);

            // Copy memory object to new opened file 'copy.mp3'
            fos.write(file);
            fos.close();

        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
        // Finally block to release the output stream
        finally {

            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * This method implements the logic to mute the audio, if the audio is not
     * already muted
     *
     */
    private void mute() {
        // The muted flag stops repeated calls from muting twice. It tracks only this instance's
        // own calls, not the real stream state.
        if (!muted) {
            if (audioManager == null) {
                audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
            }

            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
            muted = true;
        }
    }

    /**
     * This method implements the logic to un-mute the audio, if the audio is
     * muted
     *
     */
    private void unMute() {
        if (muted) {
            if (audioManager == null) {
                audioManager = (AudioManager) context
                        .getSystemService(Context.AUDIO_SERVICE);
            }

            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            muted = false;
        }
    }

    /**
     * Plays the given audio data. The data is written to a temporary file in
     * the cache directory, which is then handed to the media player through
     * its file descriptor.
     *
     */
    public void mediaStart(byte[] mFL) {
        Logger.ilog("mediaStart()", this);

        FileInputStream fis = null;
        FileOutputStream fos = null;
        File file = null;
        try {
            // Each call creates a new temp file; it is deleted once this call is done with it,
            // and deleteOnExit remains as a fallback.
            file = File.createTempFile("temp", "mp3", fragment.getActivity().getCacheDir());
            file.deleteOnExit();
            fos = new FileOutputStream(file);
            // With null data nothing is written, and an empty file is handed to the player.
            if (mFL != null) {
                fos.write(mFL);
                fos.close();
            }
            fis = new FileInputStream(file);
            media.setAudioStreamType(AudioManager.STREAM_MUSIC);
            media.setOnCompletionListener(this);
            // reset() puts the player back into the idle state that setDataSource requires, so the
            // same MediaPlayer can be reused across calls.
            media.reset();
            FileDescriptor fd = fis.getFD();
            // Forces system buffers to the device before the player reads through this descriptor.
            fd.sync();
            // The length is read from the file on disk, so the player covers exactly the bytes
            // written above.
            media.setDataSource(fd, 0, file.length());

            // Prepare is a blocking call
            media.prepare();

            // mute the audio
            mute();

            // Start the media player
            media.start();

            // Unmute the audio once the playing starts
            media.setVolume(1.0f, 1.0f);
            unMute();
            fis.close();
        } catch (IOException e) {
            // Errors are printed and swallowed; the caller gets no sign that playback failed.
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finally {
            // Streams already closed in the try block are closed again here; a second close on
            // these streams does nothing.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {}

            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {}

            }
            if (file != null) {
                file.delete();
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mMediaPlayer) {

    }

    /**
     * Forwards the completion of the playback to the listener
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // listener must not be null, or this throws when playback completes.
        listener.onCompletionMe(mediaPlayer);

    }

}
