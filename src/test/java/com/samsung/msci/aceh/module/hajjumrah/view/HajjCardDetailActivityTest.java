/*
 * Tests the guidance and doa tabs of the Hajj home and the card detail screen they open. Each test
 * prepares the app with OldHajjTestSupport and then downloads the content through the home screen.
 * It opens tabs with tab() and opens a tapped card with open(), which builds the detail activity
 * from the recorded Intent. The second test then uses the detail screen's three actions: playing
 * audio that is fetched the first time, opening a Quran verse, and showing a map.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.module.hajjumrah.OldHajjTestSupport;
import com.samsung.msci.aceh.module.hajjumrah.R;
import com.samsung.msci.aceh.module.hajjumrah.utility.CommonUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.HajjGuideListItemView;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.NotifDialog;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;
import com.samsung.msci.aceh.utility.audio.AudioUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** Guidance and doa tabs list the cards of each sub-category; a card opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class HajjCardDetailActivityTest {
    /**
     * Set again in each setUp, because Robolectric gives each test a new application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // prepare has to run before any Hajj screen is built, because it points the module at the
        // server, sets up the provider, and resets the module's per-process singletons.
        app = ApplicationProvider.getApplicationContext();
        OldHajjTestSupport.prepare(app);
    }

    /** Switches the home to a tab and returns its list, once loaded. */
    static ViewGroup tab(HajjMainActivity home, int tab) throws Exception {
        // The list fills only after some time, so the wait requires the tab to be selected and the
        // root layout to have at least one child.
        home.findViewById(tab).performClick();
        OldHajjTestSupport.waitUntil(() -> home.findViewById(tab).isSelected()
                && ((ViewGroup) home.findViewById(R.id.ll_root_layout)).getChildCount() > 0);
        return home.findViewById(R.id.ll_root_layout);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps a card row and opens the detail screen it asks for. */
    static HajjCardDetailActivity open(HajjMainActivity home, View row) throws Exception {
        // The tap only records the Intent it starts. The assertion checks that Intent was aimed at
        // the card detail screen before that screen is built from it.
        row.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HajjCardDetailActivity.class.getName(), intent.getComponent().getClassName());
        HajjCardDetailActivity detail = Robolectric.buildActivity(HajjCardDetailActivity.class, intent).setup().get();
        // This condition is true at once, so waitUntil idles the main looper one time and returns.
        // That runs the work the detail screen posted while starting.
        OldHajjTestSupport.waitUntil(() -> true);
        return detail;
    }

    @Test
    public void guidanceAndDoaCardsOpenTheirDetailPages() throws Exception {
        HajjMainActivity home = OldHajjTestSupport.download(app);

        ViewGroup guides = tab(home, R.id.ll_hajj_guide);
        // The downloaded guidance content has two sub-categories, and the first, Rukun Haji, lists
        // 4 cards.
        assertEquals(2, guides.getChildCount());
        assertEquals("Rukun Haji", text(guides.getChildAt(0), R.id.guide_sub_title));
        ViewGroup rukun = guides.getChildAt(0).findViewById(R.id.guide_sub_contents);
        assertEquals(4, rukun.getChildCount());
        HajjGuideListItemView ihram = (HajjGuideListItemView) rukun.getChildAt(0);
        assertEquals("Ihram", ihram.getText().toString());

        HajjCardDetailActivity detail = open(home, ihram);
        assertEquals(home.getString(R.string.hajj_guide),
                text(detail.getSupportActionBar().getCustomView(), R.id.txt_Hajj_Actionbar_Title));
        assertEquals("Ihram", text(detail.findViewById(R.id.ll_main_card), R.id.txt_title_card));
        // The page is a local file under the module's root path, in the .hajjomra/pages folder and
        // named after the card id.
        assertEquals("file:///" + DownloadUtility.getRootPath() + "/.hajjomra/pages/ihram.html",
                shadowOf((WebView) detail.findViewById(R.id.wv_card)).getLastLoadedUrl());
        // The left button starts as play and the right one as open. The second test uses both.
        assertEquals(home.getString(R.string.play), text(detail.findViewById(R.id.rlHajjCardLeftButton), R.id.tv_rlHajjCardLeftButton));
        assertEquals(home.getString(R.string.buka), text(detail.findViewById(R.id.llHajjCardRightButton), R.id.tv_llHajjCardRightButton));

        // the doa file name is cut out of the content, so the doa group comes in through the same import;
        // a sub-category without cards is left out
        CommonUtility.getInstance().addGeneralFromJsons(app, "{\"categories\":[{\"title\":\"Doa\",\"icon\":\"doa.png\","
                + "\"sub_category\":[{\"title\":\"Doa Perjalanan\",\"image\":\"doa.png\",\"cards\":[\"doa-safar\",\"doa-arafah\"]},"
                + "{\"title\":\"Doa Lain\",\"image\":\"doa.png\",\"cards\":[]}]}]}", 101);
        ViewGroup doas = tab(home, R.id.ll_hajj_doa);
        // Only one sub-category is shown. Doa Lain has an empty card list, so it is left out.
        assertEquals(1, doas.getChildCount());
        ViewGroup list = doas.getChildAt(0).findViewById(R.id.guide_sub_contents);
        assertEquals(2, list.getChildCount());
        // Child 1 is the second card, doa-arafah. Its title comes from the card's content and not
        // from its id.
        detail = open(home, list.getChildAt(1));
        assertEquals(home.getString(R.string.hajj_doa),
                text(detail.getSupportActionBar().getCustomView(), R.id.txt_Hajj_Actionbar_Title));
        assertEquals("Doa di Arafah", text(detail.findViewById(R.id.ll_main_card), R.id.txt_title_card));
        // Only the end of the URL is checked, because the root path in front of it depends on the
        // device.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.wv_card)).getLastLoadedUrl().endsWith("/.hajjomra/pages/doa-arafah.html"));
    }

    @Test
    public void cardActionsPlayAudioFetchedOnDemandOpenAVerseAndAMap() throws Exception {
        HajjMainActivity home = OldHajjTestSupport.download(app);
        ViewGroup rukun = tab(home, R.id.ll_hajj_guide).getChildAt(0).findViewById(R.id.guide_sub_contents);
        HajjCardDetailActivity ihram = open(home, rukun.getChildAt(0));

        // play: the mp3 is not there yet, so it is downloaded first, then played
        File mp3 = new File(DownloadUtility.getRootPath() + "/.hajjomra/audio/talbiyah.mp3");
        // The media info tells the media player shadow that this path plays for 1500 ms and
        // prepares with no delay. Without it the player could not play the file once it is
        // downloaded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(mp3.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        View play = ihram.findViewById(R.id.rlHajjCardLeftButton);
        play.performClick();
        // The NotifDialog appears while the missing mp3 is being fetched, before playback starts.
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotifDialog);
        OldHajjTestSupport.waitUntil(() -> AudioUtility.getInstance().isPlaying());
        // Once playing starts, the mp3 is on disk, so the next play will not need to download it.
        assertTrue(mp3.isFile());
        assertEquals(app.getString(R.string.play_card_type_stop), text(play, R.id.tv_rlHajjCardLeftButton));
        // A second tap stops playback and sets the label back to play.
        play.performClick();
        assertFalse(AudioUtility.getInstance().isPlaying());
        assertEquals(app.getString(R.string.play), text(play, R.id.tv_rlHajjCardLeftButton));

        // open: the verse (QS:1:5) on the Quran screen, its surah fetched first (with the Quran
        // settings the app sets on first start, and the Quran module's per-process tap gate open)
        PreferenceUtility.getInstance().saveData(app, "setting_language", "id");
        // clear sets this long field to 0L, which opens the time gate that would otherwise turn
        // away the tap below.
        OldHajjTestSupport.clear(QuranDownloadUtility.class, "timeAllowed2validate");
        ihram.findViewById(R.id.llHajjCardRightButton).performClick();
        // The surah is fetched before the verse screen is started, so the test waits for an Intent
        // to be recorded instead of reading it at once.
        OldHajjTestSupport.waitUntil(() -> shadowOf(ihram).peekNextStartedActivity() != null);
        Intent verse = shadowOf(ihram).getNextStartedActivity();
        assertEquals(QuranVerseActivity.class.getName(), verse.getComponent().getClassName());
        assertEquals("1", verse.getStringExtra("extra_surah"));

        // map: the place on a map
        HajjCardDetailActivity tawaf = open(home, rukun.getChildAt(2));
        tawaf.findViewById(R.id.bt_llHajjCardCenterButton).performClick();
        Intent map = shadowOf(tawaf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The place is sent as a VIEW Intent whose data is a maps URL carrying the coordinates.
        assertEquals("https://maps.google.com/maps?q=21.422487,39.826206", map.getDataString());
    }
}
