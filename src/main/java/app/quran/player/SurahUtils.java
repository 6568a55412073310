package app.quran.player;

import app.quran.audio.QuranUtils;

/**
 * Every surah but 1 and 9 opens with the Bismillah, which plays as counter 0 and sits in a header
 * row above verse 1.
 */
public final class SurahUtils {
    private SurahUtils() {
    }

    public static boolean hasBismillah(int surah) {
        return QuranUtils.isRegularType(surah);
    }

    public static boolean hasBismillahPrefix(int surah) {
        return QuranUtils.isRegularType(surah);
    }

    public static boolean isSpecialSurah(int surah) {
        return QuranUtils.isRegularType(surah);
    }
}
