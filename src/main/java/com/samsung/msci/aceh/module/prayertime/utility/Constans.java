/*
 * Holds shared constants: the bounds of a number picker, and the file locations and lookup keys
 * used when sharing a prayer-time image.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

public class Constans {

    public interface PRAYERTIME{
        /**
         * Picker values run from -10 to 10 inclusive, which gives 21 choices.
         */
        final int MAX_VALUE_NUMBER_PICKER = 10;
        final int MIN_VALUE_NUMBER_PICKER = -10;
    }

    public interface SHARE_PRAYER_TIME {
        public static String PROVIDER_AUTHORITY = "com.samsung.msci.aceh" + ".fileprovider";
        /**
         * Paths come in pairs. The current one sits under the app's own external files directory,
         * and the OLD_ one sits directly under the external storage root; each OLD_ value is built
         * from OLD_PATH the same way.
         */
        public static String PATH = "/storage/emulated/0/Android/data/com.samsung.msci.aceh/files";
        public static String OLD_PATH = "/storage/emulated/0";
        public static String TEMP_DIRECTORY = PATH+ "/salaam/temp";
        public static String OLD_TEMP_DIRECTORY = OLD_PATH + "/salaam/temp";
        public static String TEMP_FILE = TEMP_DIRECTORY + "/image.jpg";
        public static String OLD_TEMP_FILE = OLD_TEMP_DIRECTORY + "/image.jpg";
        public static String TEMP_FILE_FULL = TEMP_DIRECTORY + "/image2.jpg";
        public static String OLD_TEMP_FILE_FULL = OLD_TEMP_DIRECTORY + "/image2.jpg";
        public static String URI_PATH = TEMP_FILE;
        public static String OLD_URI_PATH = OLD_TEMP_FILE;
        public static String GET_PATH = "get_path";
        public static String GET_DIR = "get_dir";
        public static String GET_TEMP_FILE = "get_temp_file";
        public static String GET_TEMP_FILE_FULL = "get_temp_file_full";
        public static String GET_URI_PATH = "get_uri_path";

    }
}
