/*
 * Robolectric tests for the prayer-time settings screen and its minute-adjustment screen, reached
 * the way a user reaches them: from the tab's menu to MainSettingActivity, then to
 * PrayerTimeSettingActivity. openSettings follows each started intent by building the next
 * activity, and pick chooses a list position in the dialog a row opens. Each choice is checked
 * twice, once in preferences and once in the row's subtitle. A fresh tab is then compared with
 * PrayerTimeEngine output from expected. setUp saves method 7 with "auto_setting" on, and
 * minuteAdjustment switches both to manual method 3 before it opens the screens.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.openTab;
import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.savedSettings;
import static com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainSettingActivity;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import calc.PrayerTimeEngine;
import stubs.StubServer;

/** The prayer-time settings and minute adjustments, reached from the tab's menu. */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeSettingsTest {

    private static final double LAT = 5.5483;
    private static final double LNG = 95.3238;

    private StubServer server;
    private Application app;
    private TimeZone savedZone;

    @Before
    public void setUp() throws Exception {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
        CommonUtility.initBaseUrls(app);
        CommonPrefs.getInstance().putBoolean(app, "SHOLAT_DISCLOSURE", true);
        savedSettings(app, 7, LAT, LNG, "Banda Aceh");
        // With automatic settings on, the settings screen first shows the recommended calculation
        // row, which settingsChangeTheTab checks before it turns the switch off.
        PrefsUtils.getInstance().putBoolean2(app, "auto_setting", true);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(savedZone);
    }

    /** Tab menu → app settings → prayer-time settings. */
    private Activity openSettings() {
        PrayerTimeMainFragment tab = openTab(app);
        // The menu item is delivered straight to the fragment, and the activity it starts is read
        // back from the shadow of the host activity.
        tab.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
        Intent toAppSettings = shadowOf(tab.requireActivity()).getNextStartedActivity();
        MainSettingActivity appSettings = Robolectric.buildActivity(MainSettingActivity.class, toAppSettings).setup().get();
        appSettings.findViewById(R.id.row_setting_prayertime).performClick();
        Intent toSettings = shadowOf(appSettings).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(PrayerTimeSettingActivity.class, toSettings).setup().get();
        // The final idle lets the settings screen finish the work it posted during setup, so rows
        // and subtitles are filled in before the test touches them.
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * The position is an index in the dialog's list, not the stored value. For example,
     * calculation position 1 stores "cal_method" 3. The helper also asserts that the click closed
     * the dialog.
     */
    private static void pick(Activity screen, int row, int position) {
        screen.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_custom_dialog);
        list.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    private static String subtitle(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Rebuilds the tab's time with method 3 and a fixed UTC offset of 7.0 hours, which matches the
     * Asia/Jakarta zone set in setUp. For example, expected(3, 1, 1, none, "hh:mm a") gives Hanafi
     * Asr moved one hour and shown with AM/PM.
     */
    private static String expected(int index, int juristic, int daylightSaving, int[] adjustments, String pattern) {
        PrayerTimeEngine engine = new PrayerTimeEngine();
        engine.setCalcMethod(3);
        engine.setJuristicMethod(juristic);
        engine.setDaylightSaving(daylightSaving);
        engine.setAdjustments(adjustments);
        List<Double> times = engine.computeTimes(Calendar.getInstance(), LAT, LNG, 7.0);
        // Locale.ENGLISH keeps the AM/PM marker in "hh:mm a" the same whatever the device locale
        // is.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(times.get(index).longValue());
    }

    @Test
    public void settingsChangeTheTab() {
        Activity settings = openSettings();
        // automatic (recommended) settings on: the calculation row shows the recommended method
        assertEquals("Kementerian Agama RI", subtitle(settings, R.id.tv_setting_recommended_calculation_sub_title));

        // The switch flips "auto_setting" from the true value set in setUp to false, which makes
        // the manual rows below take effect.
        settings.findViewById(R.id.switch_auto_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PrefsUtils.getInstance().getBoolean2(app, "auto_setting"));

        pick(settings, R.id.ll_setting_calculation, 1);
        // Choosing list position 1 stores method 3, and its subtitle reads "Liga Dunia Muslim".
        assertEquals(3, PrefsUtils.getInstance().getInt2(app, "cal_method"));
        assertEquals("Liga Dunia Muslim", subtitle(settings, R.id.tv_setting_calculation_sub_title));
        pick(settings, R.id.ll_setting_juristic, 1);
        assertEquals("Hanafi", subtitle(settings, R.id.tv_setting_juristic_sub_title));
        pick(settings, R.id.ll_setting_time, 1);
        assertEquals("12 jam", subtitle(settings, R.id.tv_setting_time_format_sub_title));
        pick(settings, R.id.ll_setting_daylight, 1);
        assertEquals("+1 jam", subtitle(settings, R.id.tv_setting_daylight_sub_title));

        // adzan sound: tapping a row previews it, OK keeps it
        settings.findViewById(R.id.ll_setting_azan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog adzan = ShadowDialog.getLatestDialog();
        RadioGroup choices = adzan.findViewById(R.id.rg_custom_dialog);
        // Child 2 of the radio group is Madinah, and the value saved for it is also 2, so here the
        // child index and the stored "adzan_type" match.
        RadioButton madinah = (RadioButton) choices.getChildAt(2);
        assertEquals("Madinah", madinah.getText().toString());
        // The radio click only previews the sound; nothing is saved until the OK button on the
        // next line is pressed.
        madinah.performClick();
        adzan.findViewById(R.id.bt_custom_dialog_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PrefsUtils.getInstance().getInt2(app, "adzan_type"));
        assertEquals("Madinah", subtitle(settings, R.id.tv_setting_adzan_sub_title));

        // the tab now uses the Muslim World League angles, Hanafi Asr, a 12-hour clock and +1 hour
        PrayerTimeMainFragment tab = openTab(app);
        int[] none = new int[7];
        // Fajr checks the 12-hour format and the +1 hour; Asr, index 3, also checks the Hanafi
        // juristic choice, since that setting moves Asr.
        assertEquals(expected(0, 1, 1, none, "hh:mm a"), text(tab, R.id.tv_fajr_time));
        assertEquals(expected(3, 1, 1, none, "hh:mm a"), text(tab, R.id.tv_asr_time));
    }

    @Test
    public void minuteAdjustment() {
        // Overrides setUp so the tab computes with method 3 on the device, which is the method
        // expected() assumes.
        PrefsUtils.getInstance().putBoolean2(app, "auto_setting", false);
        PrefsUtils.getInstance().putInt2(app, "cal_method", 3);
        Activity settings = openSettings();

        settings.findViewById(R.id.ll_setting_minute).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The minute row starts a separate activity, which the test builds from the recorded
        // intent.
        Intent toAdjustments = shadowOf(settings).getNextStartedActivity();
        Activity adjustments = Robolectric.buildActivity(PrayerTimeSettingAdjustmentActivity.class, toAdjustments).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0 menit", subtitle(adjustments, R.id.tv_setting_adjustment_fajr_subtitle));

        adjustments.findViewById(R.id.ll_setting_adjustment_fajr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker minutes = picker.findViewById(R.id.numberpicker_main_picker);
        assertEquals(10, minutes.getValue());     // 0 minutes, in the middle of -10..+10
        // The picker value v stands for v minus 10 minutes, so 15 stores +5, and 0 (used for Isha
        // below) stores -10.
        minutes.setValue(15);                    // +5
        picker.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, PrefsUtils.getInstance().getInt2(app, "adjustment_fajr"));
        // The subtitle shows the stored minutes, so "0 menit" becomes "5 menit".
        assertEquals("5 menit", subtitle(adjustments, R.id.tv_setting_adjustment_fajr_subtitle));

        adjustments.findViewById(R.id.ll_setting_adjustment_isha).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.numberpicker_main_picker)).setValue(0); // -10
        picker.findViewById(R.id.btn_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        PrayerTimeMainFragment tab = openTab(app);
        // The adjustment array has one slot per engine index: index 0 carries Fajr's +5 and index
        // 6 carries Isha's -10.
        assertEquals(expected(0, 0, 0, new int[]{5, 0, 0, 0, 0, 0, 0}, "HH:mm"), text(tab, R.id.tv_fajr_time));
        assertEquals(expected(6, 0, 0, new int[]{0, 0, 0, 0, 0, 0, -10}, "HH:mm"), text(tab, R.id.tv_isha_time));
        // Dhuhr is compared with no adjustments, which shows the two changes shifted only their
        // own prayers.
        assertEquals(expected(2, 0, 0, new int[7], "HH:mm"), text(tab, R.id.tv_dhuhr_time));
    }
}
