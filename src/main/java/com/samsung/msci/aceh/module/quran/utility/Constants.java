/*
 * Holds the module's shared constants as compile-time values: timeouts, storage paths, download
 * and API path templates, file-name templates, preference keys and file-type patterns. The
 * templates are format strings whose placeholders callers fill in, so each call must pass
 * arguments matching the placeholder count and types.
 */
package com.samsung.msci.aceh.module.quran.utility;

public class Constants {
    /**
     * Fields in an interface are implicitly public static final, and nested types here are
     * implicitly static, so every member is reached as Constants.QURAN.NAME without an instance.
     */
    public interface QURAN {
        /**
         * 3 * 60 * 1000 folds to 180000 at compile time.
         */
        int CONNECTION_TIMEOUT = 3 * 60 * 1000;
        int TOTAL_BYTE_TO_ENCRYPT = -1;
        int TOTAL_BYTE_TO_ENCRYPT_IMAGE = 10;
        int TOTAL_BYTE_TO_ENCRYPT_AUDIO = -1;

        String USER_FIRSTNAME = "first_name";
        String PROFILE_ID = "profile_id";

        String RELIGION_CODE = "is";

        String CACHE_DIR_PATH_QURAN = "/Salaam/.quran/data";
        /**
         * The first placeholder takes a string and the second an integer; for example the
         * arguments "en" and 2 end the result in "data/en/2", while passing a string for %d throws
         * IllegalFormatConversionException.
         */
        String CACHE_BASE_PATH_QURAN = "/Salaam/.quran/data/%s/%d";
        int CACHE_TYPE_ARABIC = 0;
        int CACHE_TYPE_TEXT_TRANSCRIPTION = 1;
        int CACHE_TYPE_TEXT_TRANSLATION = 2;

        String DOWNLOAD_TRANSCRIPTION_URL = "quran/%s/transliteration/%s.zip";
        String DOWNLOAD_TRANSLATION_URL = "quran/%s/translation/%s.zip";
        String DOWNLOAD_AUDIO = "quran/%s/mp3/%s.zip";
        int DOWNLOAD_AUDIO_FLAG = 1;

        String DOWNLOAD_ARABIC_URL = "quran/%s/ar/%s.zip";
        /**
         * Takes three string arguments, one more than the DOWNLOAD_*_URL templates above.
         */
        String DOWNLOAD_LAJNAH = "quran-info/lajnah/%s/%s/%s.zip";


        String DOWNLOAD_TRANSLITERATION = "quran-info/transliteration/%s/%s/%s.zip";
        String DOWNLOAD_TAJWID = "quran-info/tajwid/%s/%s/%s.zip";

        /**
         * The values 0 to 2 are distinct, so they can be told apart in a switch.
         */
        interface MORE_MENU {
            int MENU_TAJWEED = 0;
            int MENU_TRANSLITERATION = 1;
            int MENU_LAJNAH = 2;
        }

        String DOWNLOAD_LAJNAH_KEY = "lajnah";
        String DOWNLOAD_TAJWID_KEY = "tajwid";
        String DOWNLOAD_TRANSLITERATION_KEY = "transliteration";

        String URL_LAJNAH_CERTIFICATE = "certificate/quran/%s.html";
        String URL_TRANSLITERATION_GUIDANCE = "http://www.yahoo.com";
        String URL_TAJWID_COLOR_GUIDANCE = "http://www.vendor.example";


        /**
         * The prefix (\\w|\\W)+ matches one or more characters of any kind, and the anchors force
         * the whole name to match, so only the ending decides.
         */
        String EXT_AUDIO_REGEX = "^(\\w|\\W)+.mp3$";
        String EXT_IMAGE_REGEX = "^(\\w|\\W)+.png$|^(\\w|\\W)+.jpg$|^(\\w|\\W)+.gif$|^(\\w|\\W)+.bmp$";

        String TEMP_PATH = "/Salaam/.quran/temp";
        /**
         * Same directory as TEMP_PATH with a trailing slash, so a file name can be appended
         * directly.
         */
        String TEMP_FILE_PATH = "/Salaam/.quran/temp/";
        String BASE_PATH = "/Salaam/.quran";
        String FILE_TEMP_ARABIC = "arabic";
        String FILE_TEMP_TRANSCRIPTION = "transcription";
        String FILE_TEMP_TRANSCRIPTION_EN = "transcription-en";
        /**
         * Unlike its neighbours this template uses %d and needs an integer argument.
         */
        String FILE_TEMP_ARABIC_PRELOADED = "arabic-%d";
        String FILE_TEMP_AUDIO_PRELOADED = "audio-%s";
        String FILE_TEMP_TRANSCRIPTION_PRELOADED = "transcription-%s";
        String FILE_TEMP_TRANSLATION_PRELOADED = "translation-%s";
        String FILE_TEMP_TRANSLATION = "translation";
        String FILE_TEMP_TRANSLATION_EN = "translation-en";
        String FILE_TEMP_TRANSLITERATION = "transliteration";
        String FILE_TEMP_TAJWID = "tajwid";
        String FILE_TEMP_LAJNAH = "lajnah";

        String ARABIC_PATH = "/Salaam/.quran/arabic/%s";
        String TRANSCRIPTION_PATH = "/Salaam/.quran/transcription/%s/%s";
        String AUDIO_VERSE_PATH = "/Salaam/.quran/audio/%s/%s/";
        String TRANSLATION_PATH = "/Salaam/.quran/translation/%s/%s";
        /**
         * These three templates have no leading slash, unlike the paths above, so they are
         * relative to whatever base they are joined to.
         */
        String TRANSLITERATION_PATH = "transliteration/%s/%s";
        String TAJWID_PATH = "tajwid/%s/%s";
        String LAJNAH_PATH = "lajnah/%s/%s";

        String FILE_DIRECTORY_EN = "en";
        String FILE_DIRECTORY_ID = "id";

        String CACHE_TRANSCRIPTION_DIR = "transcription";
        String CACHE_TRANSLATION_DIR = "translation";
        String CACHE_TEXT_DIR = "%s/%s";
        String CACHE_ARABIC_DIR = "arabic";

        String GET_RESOLUTION_URL = "cities/ID/en.json";

        // app
        String LAST_READ_SURAH = "LAST_READ_SURAH";
        String LAST_READ_VERSE = "LAST_READ_VERSE";
        String IS_SYNC_ALL_BOOKMARKS = "isSyncAllBookmark";

        // Bookmark API & param
        String BOOKMARK_API = "saveBookmarkList";
        String DELETED_BOOKMARKS_LIST = "deletedBookmarkList";
        String UNBOOKMARK_API = "deleteBookmarkList";

        // social media
        String SOCMED = "socmed";
        String LOGIN_TOKEN = "token";

        enum DATE_FORMAT_TYPE {
            DATE, DATETIME, TIME, SALAAM_FORMAT, BOOKMARK_FORMAT
        }

        interface FEEDBACK {
            String TO = "feedback@support.example";
            String FROM_HINT = "user@example.com";
            String SUBJECT = "Quran";

            String API = "quran/feedback.html";
        }

    }
}
