package repository;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.data.model.QuranModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.quran.model.VerseData;

/**
 * The surahs and their verses. The 114 surahs come from R.array.surah_list_v3, one entry per
 * surah as "number;name;translation;arabic name;0 (Makkiyah) or 1 (Madaniyah);verse count;first
 * juz;last juz". The verses come from the downloaded database files/quranv3.db, table verses
 * (surah, verse, arabic, transcription, translation).
 */
public class SurahRepository {

    private final Context context;

    public SurahRepository(Context context) {
        this.context = context;
    }

    /** The surahs in order, so surah n is at index n - 1. */
    public ArrayList<QuranModel> getSurahs() {
        Resources resources = context.getResources();
        ArrayList<QuranModel> surahs = new ArrayList<>();
        for (String entry : resources.getStringArray(R.array.surah_list_v3)) {
            String[] fields = entry.split(";");
            QuranModel surah = new QuranModel(context);
            surah.setSuraNumber(Integer.parseInt(fields[0]));
            surah.setSuraName(fields[1]);
            surah.setSuraNameLatin(fields[1]);
            surah.setTitle(fields[1]);
            surah.setSuraTranslation(fields[2]);
            surah.setDescription(fields[3]);
            surah.setVerseCount(fields[5]);
            int place = "0".equals(fields[4]) ? R.string.quran_makiyah : R.string.quran_madaniyah;
            surah.setRevelationPlace(String.format(resources.getString(place), fields[5]));
            surah.setJuzStart(Integer.parseInt(fields[6]));
            surah.setJuzEnd(Integer.parseInt(fields[7]));
            surah.setJuzNumber(surah.getJuzStart());
            surah.setJuzName("Juz " + fields[6]);
            surahs.add(surah);
        }
        return surahs;
    }

    public ArrayList<QuranModel> getSurahList() {
        return getSurahs();
    }

    /**
     * The verses of one surah in verse order. Throws SQLiteException when the database is missing
     * or unreadable.
     */
    public List<VerseData> getVersesBySurah(int surah) {
        File file = new File(context.getFilesDir(), "quranv3.db");
        List<VerseData> verses = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(
                "SELECT arabic, translation, transcription FROM verses WHERE surah = ? ORDER BY verse",
                new String[]{String.valueOf(surah)})) {
            while (c.moveToNext()) {
                VerseData verse = new VerseData();
                verse.arabic = c.getString(0);
                verse.translation = c.getString(1);
                verse.transcription = c.getString(2);
                verses.add(verse);
            }
        } finally {
            db.close();
        }
        return verses;
    }
}
