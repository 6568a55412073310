/*
 * Opens the prayer-time settings and picks the first adzan in the alarm picker, so the dialog's
 * MediaPlayer starts. It then simulates a ringing call through the shadow TelephonyManager and
 * checks that playback stops and the picker is dismissed.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.RadioGroup;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingActivity;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A phone call stops the adzan that plays while one is picked in the settings. */
@RunWith(RobolectricTestRunner.class)
public class CallStateListenerTest {

    @Test
    public void incomingCallStopsTheAdzan() {
        Application app = ApplicationProvider.getApplicationContext();
        // Granted before the settings screen is built, so the app's call-state listening runs with
        // the phone-state permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Gives every media source 60 s of length and no preparation delay, so the adzan is still
        // playing when the call arrives.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        PrayerTimeSettingActivity settings = Robolectric.buildActivity(PrayerTimeSettingActivity.class).setup().get();

        // Opens the picker dialog; the idle lets it show before it is read.
        settings.findViewById(R.id.ll_setting_azan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RadioGroup) picker.findViewById(R.id.rg_custom_dialog)).getChildAt(0).performClick();
        // The player is reached through the settings fragment's PrayerTimeAlarmDialog, not through
        // the picker view.
        PrayerTimeSettingFragment fragment = (PrayerTimeSettingFragment) settings.getSupportFragmentManager()
                .findFragmentById(R.id.fg_prayertime_setting);
        MediaPlayer adzan = ((PrayerTimeAlarmDialog) fragment.getDialog()).getMediaPlayer();
        assertTrue(adzan.isPlaying());

        // The shadow notifies the registered call-state listeners of the ringing state; the idle
        // then runs their callbacks.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "081200000000");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adzan.isPlaying());
        // The call also closes the picker.
        assertFalse(picker.isShowing());
    }
}
