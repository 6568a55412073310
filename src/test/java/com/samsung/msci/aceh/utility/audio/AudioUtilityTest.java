/*
 * Drives one AudioUtility through toggle, pauseAudio, playAudio and toggle again, checking its
 * status, isPlaying and the MediaPlayer position after each step. ShadowMediaPlayer needs media
 * info registered for the file's data source before the player uses it. Here that info is a 60000
 * ms duration with no prepare delay, and the file need not exist on disk.
 */
package com.samsung.msci.aceh.utility.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** One player: play, pause (keeping the position), play again from there, stop. */
@RunWith(RobolectricTestRunner.class)
public class AudioUtilityTest {

    @Test
    public void playPauseResumeStop() {
        Context context = ApplicationProvider.getApplicationContext();
        File file = new File(context.getFilesDir(), "talbiyah.mp3");
        // The data source must be built the same way as the one AudioUtility sets, because the
        // shadow looks the media info up by that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioUtility audio = new AudioUtility();

        audio.toggle(file, context);
        assertTrue(audio.isPlaying());
        assertEquals(AudioUtility.AUDIO_STATUS.RUNNING, audio.getStatus());

        // Moves the shadow player to 12000 ms so that pausing has a position to keep.
        shadowOf(audio.mp).setCurrentPosition(12000);
        assertTrue(audio.pauseAudio());
        assertEquals(AudioUtility.AUDIO_STATUS.PAUSED, audio.getStatus());
        assertFalse(audio.isPlaying());

        assertTrue(audio.playAudio(file, context));
        // Idling runs anything the resume posted to the main looper. A position of 12000 rather
        // than 0 shows that playback resumed where it paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12000, audio.mp.getCurrentPosition());

        // A toggle while playing stops playback rather than pausing it, and resets position to 0.
        audio.toggle(file, context);
        assertEquals(AudioUtility.AUDIO_STATUS.STOPPED, audio.getStatus());
        assertFalse(audio.isPlaying());
        assertEquals(0, audio.position);
    }
}
