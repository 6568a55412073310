package com.samsung.msci.aceh.module.quran.utility;

import android.media.MediaPlayer;

/***********************************************************************************************
 * Listener on UI, if any co-related work needs to be done in the activities or
 * fragments based on the media playback process
 */
public interface AudioPlayerListener {

    /**
     * Called by AudioPlayer.onCompletion with the player that has just finished.
     */
    void onCompletionMe(MediaPlayer mp);

}
