/*
 * Covers two download paths of QuranDownloadUtility against the stub CDN. validatePath for surah 1
 * fetches and unpacks the missing parts, then opens the verse screen. Download-all first gets
 * placeholder files for every surah below 112, so only 112 to 114 are left to fetch. Verses are
 * read back with CommonUtility.getObject, where the last argument picks the part: 2 gives the
 * translation text, 1 the transcription and 0 bytes that start with the PNG signature.
 */
package com.samsung.msci.aceh.module.quran.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;
import com.samsung.msci.aceh.module.quran.OldQuranTestSupport;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.view.ui.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** Per-surah text download: zips from the CDN, unpacked into the verse cache. */
@RunWith(RobolectricTestRunner.class)
public class QuranDownloadUtilityTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        OldQuranTestSupport.prepare(activity);
    }

    @Test
    public void validatePathDownloadsTheSurahIntoTheVerseCacheThenOpensIt() throws Exception {
        // Surah 1 starts with three missing paths; after the download the same call must return an
        // empty list.
        assertEquals(3, CommonUtility.getListValidatePath(activity, 1).size());

        new QuranDownloadUtility(activity).validatePath(1, 0);
        // Starting the verse activity is the last step after download and unpacking, so the test
        // waits for that intent.
        OldQuranTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent verses = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuranVerseActivity.class.getName(), verses.getComponent().getClassName());
        assertEquals(1, verses.getIntExtra("quran_surah", -1));
        assertEquals("Hanya kepada Engkaulah kami menyembah dan hanya kepada Engkaulah kami mohon pertolongan.",
                CommonUtility.getObject(activity, 1, 5, 2).getDataText());
        assertEquals("Ihdinaṣ-ṣirāṭal-mustaqīm", CommonUtility.getObject(activity, 1, 6, 1).getDataText());
        byte[] png = CommonUtility.getObject(activity, 1, 7, 0).getDataByte();
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        assertTrue(CommonUtility.getListValidatePath(activity, 1).isEmpty());
    }

    @Test
    public void downloadAllFetchesTheMissingSurahsCountingDown() throws Exception {
        // every surah but the last three is already on the device
        String data = CommonUtility.getStoragePath(activity, false) + "/Salaam/.quran/data/";
        for (QuranModel surah : CommonUtility.getSurahNames(activity)) {
            // Ids 112, 113 and 114 are skipped, so exactly those three surahs remain to be
            // downloaded.
            if (surah.getSurahId() >= 112) continue;
            for (String part : new String[]{"arabic/", "transcription/id/", "translation/id/"}) {
                File dir = new File(data + part + surah.getSurahId());
                dir.mkdirs();
                // getSurahLastVerse returns a String, so it is parsed before the loop compares it
                // with the verse counter.
                for (int v = surah.getSurahFirstVerse(); v <= Integer.parseInt(surah.getSurahLastVerse()); v++) {
                    new File(dir, String.valueOf(v)).createNewFile();
                }
            }
        }

        new QuranDownloadUtility(activity).initDownloadAllSurah(-1, -1);
        // The done toast is the end signal; with three surahs missing, the progress countdown must
        // have reached 0 by then.
        OldQuranTestSupport.waitUntil(() -> activity.getString(R.string.quran_done_download_all_surah)
                .equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("dari (golongan) jin dan manusia.\"", CommonUtility.getObject(activity, 114, 6, 2).getDataText());
        assertEquals("Qul huwallāhu aḥad", CommonUtility.getObject(activity, 112, 1, 1).getDataText());
        assertTrue(new QuranDownloadUtility(activity).isAllSurahDownloaded());
        // Returns on the first CustomProgressDialog found; the fallthrough throw fails the test if
        // none was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomProgressDialog) {
                TextView remaining = ((CustomProgressDialog) dialog).getTvDownloadAllRemainingSurah();
                assertEquals(activity.getString(R.string.quran_download_all_remaining_surah, 0), remaining.getText().toString());
                return;
            }
        }
        throw new AssertionError("no progress dialog");
    }
}
