/*
 * Maps a request keyword to a fixed path in the app's shared-image temp area and adapts it to the
 * device. The keyword is compared, ignoring case, against five keys. The API level chooses between
 * the app-specific files tree and the older top-level "salaam" tree. The result then has its
 * storage root replaced by the device's actual external storage directory.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.os.Build;
import android.os.Environment;

/**
 * Storage utility
 * on API level 28 and above, paths under the app's external files directory are used;
 * unknown requests return an empty string
 *
 */
public class StorageUtility {

    /**
     * Absolute paths on the primary user's storage (/storage/emulated/0, resolved to the external
     * storage directory in getSharePath), used from API 28 on; the _N_M paths serve older levels.
     */
    private static final String CONTENT_PATH_Q = "/storage/emulated/0/Android/data/com.samsung.msci.aceh/files";
    private static final String CONTENT_PATH_N_M = "/storage/emulated/0";
    private static final String CONTENT_DIR_Q = "/storage/emulated/0/Android/data/com.samsung.msci.aceh/files/salaam/temp";
    private static final String CONTENT_DIR_N_M = "/storage/emulated/0/salaam/temp";
    /**
     * Same string as CONTENT_URI_PATH_Q, so "get_temp_file" and "get_uri_path" resolve to the same
     * file; the _N_M pair matches in the same way.
     */
    private static final String CONTENT_TEMP_FILE_NAME_Q = "/storage/emulated/0/Android/data/com.samsung.msci.aceh/files/salaam/temp/image.jpg";
    private static final String CONTENT_TEMP_FILE_NAME_N_M = "/storage/emulated/0/salaam/temp/image.jpg";
    private static final String CONTENT_TEMP_FILE_NAME_FULL_Q = "/storage/emulated/0/Android/data/com.samsung.msci.aceh/files/salaam/temp/image2.jpg";
    private static final String CONTENT_TEMP_FILE_NAME_FULL_N_M = "/storage/emulated/0/salaam/temp/image2.jpg";
    private static final String CONTENT_URI_PATH_Q = "/storage/emulated/0/Android/data/com.samsung.msci.aceh/files/salaam/temp/image.jpg";
    private static final String CONTENT_URI_PATH_N_M = "/storage/emulated/0/salaam/temp/image.jpg";

    /**
     * Request keywords for getSharePath; matching ignores case, so "GET_DIR" works as well.
     */
    private static final String GET_PATH = "get_path";
    private static final String GET_DIR = "get_dir";
    private static final String GET_TEMP_FILE = "get_temp_file";
    private static final String GET_TEMP_FILE_FULL = "get_temp_file_full";
    private static final String GET_URI_PATH = "get_uri_path";


    /**
     * For example, "get_temp_file_full" yields
     * <external>/Android/data/<app>/files/salaam/temp/image2.jpg on API 28 or newer, and
     * <external>/salaam/temp/image2.jpg on older levels. A null or unmatched keyword leaves the
     * path empty, because equalsIgnoreCase(null) is false, and the empty string passes through the
     * replacement unchanged.
     */
    public static String getSharePath(String content) {

        String imagePath = "";
        String isQ = "";
        int SDK_INT = Build.VERSION.SDK_INT;
        // Build.VERSION_CODES.P is 28, so Android 9 already takes the app-specific paths.
        if (SDK_INT >= Build.VERSION_CODES.P) {
            if (GET_PATH.equalsIgnoreCase(content)) {
                isQ = CONTENT_PATH_Q;
            }
            if (GET_DIR.equalsIgnoreCase(content)) {
                isQ = CONTENT_DIR_Q;
            }
            if (GET_TEMP_FILE.equalsIgnoreCase(content)) {
                isQ = CONTENT_TEMP_FILE_NAME_Q;
            }
            if (GET_TEMP_FILE_FULL.equalsIgnoreCase(content)) {
                isQ = CONTENT_TEMP_FILE_NAME_FULL_Q;
            }
            if (GET_URI_PATH.equalsIgnoreCase(content)) {
                isQ = CONTENT_URI_PATH_Q;
            }
            imagePath = isQ;
        } else {
            if (GET_PATH.equalsIgnoreCase(content)) {
                isQ = CONTENT_PATH_N_M;
            }
            if (GET_DIR.equalsIgnoreCase(content)) {
                isQ = CONTENT_DIR_N_M;
            }
            if (GET_TEMP_FILE.equalsIgnoreCase(content)) {
                isQ = CONTENT_TEMP_FILE_NAME_N_M;
            }
            if (GET_TEMP_FILE_FULL.equalsIgnoreCase(content)) {
                isQ = CONTENT_TEMP_FILE_NAME_FULL_N_M;
            }
            if (GET_URI_PATH.equalsIgnoreCase(content)) {
                isQ = CONTENT_URI_PATH_N_M;
            }
            imagePath = isQ;
        }


        // The literal paths name the primary user's external storage; resolve them to it.
        return imagePath.replace("/storage/emulated/0", Environment.getExternalStorageDirectory().getPath());
    }
}
