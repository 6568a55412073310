/*
 * Maps a key, compared without regard to case, to a fixed path under external storage. On API
 * level 28 and above, the paths sit inside the app's Android/data/com.samsung.msci.aceh/files
 * directory. Below that, they sit at the storage root under salaam/temp. Unknown keys give an
 * empty string. The method is static, so the INSTANCE field is not needed to call it.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils;

import android.os.Build;
import android.os.Environment;

public final class StoragePaths {
    public static final StoragePaths INSTANCE = new StoragePaths();

    private StoragePaths() {
    }

    /**
     * Each key is checked in turn with no early return, and since the keys are distinct, at most
     * one branch assigns. Example: "GET_DIR" on API 30 matches get_dir and yields the storage root
     * plus /Android/data/com.samsung.msci.aceh/files/salaam/temp.
     */
    public static final String resolveStoragePath(String type) {
        String path = "";
        if (Build.VERSION.SDK_INT >= 28) {
            if (kotlin.text.StringsKt.equals("get_path", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.msci.aceh/files";
            }

            if (kotlin.text.StringsKt.equals("get_dir", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.msci.aceh/files/salaam/temp";
            }

            if (kotlin.text.StringsKt.equals("get_temp_file", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.msci.aceh/files/salaam/temp/image.jpg";
            }

            if (kotlin.text.StringsKt.equals("get_temp_file_full", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.msci.aceh/files/salaam/temp/image2.jpg";
            }

            // get_uri_path resolves to the same file as get_temp_file.
            if (kotlin.text.StringsKt.equals("get_uri_path", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.msci.aceh/files/salaam/temp/image.jpg";
            }
        } else {
            // Below API 28, get_path is the bare external storage root rather than a subdirectory.
            if (kotlin.text.StringsKt.equals("get_path", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath();
            }

            if (kotlin.text.StringsKt.equals("get_dir", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/salaam/temp";
            }

            if (kotlin.text.StringsKt.equals("get_temp_file", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/salaam/temp/image.jpg";
            }

            if (kotlin.text.StringsKt.equals("get_temp_file_full", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/salaam/temp/image2.jpg";
            }

            if (kotlin.text.StringsKt.equals("get_uri_path", type, true)) {
                path = Environment.getExternalStorageDirectory().getPath() + "/salaam/temp/image.jpg";
            }
        }

        return path;
    }
}
