/*
 * Runs murottal playback as a foreground service whose notification shows the current title and
 * artist. Each start command either stops everything or reposts the notification under one fixed
 * id, so later commands update that notification rather than adding more. The static running flag
 * lets other code ask through isRunning whether the service is active.
 */
package com.samsung.msci.aceh.features.quran.presentation.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.samsung.msci.aceh.R;

import app.quran.player.AudioPlayer;

/**
 * Keeps murottal playback in the foreground with a now-playing notification. ACTION_PLAY and
 * ACTION_PAUSE show the verse (EXTRA_TITLE) and reciter (EXTRA_ARTIST); ACTION_STOP ends the
 * playback (the stop button and the surah's end send it), removes the notification and ends the
 * service.
 */
public class MurottalService extends Service {

    private static final String CHANNEL_ID = "murottal";
    private static final int NOTIFICATION_ID = 114;
    private static boolean running;

    public static boolean isRunning() {
        return running;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated like a play command with no title or artist.
        String action = intent != null ? intent.getAction() : null;
        if ("ACTION_STOP".equals(action)) {
            AudioPlayer.stop();
            // Removes the notification before the service stops.
            stopForeground(true);
            stopSelf();
            running = false;
            return START_NOT_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Murottal",
                    NotificationManager.IMPORTANCE_LOW);
            // Creating a channel that already exists with this id adds no second channel, so
            // repeating it on every command changes nothing.
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Any action but ACTION_PAUSE counts as playing, including no action at all.
        boolean playing = !"ACTION_PAUSE".equals(action);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_salaam)
                .setContentTitle(intent != null ? intent.getStringExtra("EXTRA_TITLE") : null)
                .setContentText(intent != null ? intent.getStringExtra("EXTRA_ARTIST") : null)
                .setSubText(playing ? "Diputar" : "Dijeda")
                .setOngoing(playing);
        startForeground(NOTIFICATION_ID, builder.build());
        running = true;
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
