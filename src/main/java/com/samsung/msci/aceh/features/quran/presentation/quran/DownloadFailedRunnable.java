/*
 * Handles a failed download on the UI thread. It acts only when no database exists or
 * SP_QURAN_DB_UPDATE marks a replacement: it deletes the partial zip, shows the server error
 * dialog and hides the progress UI. With a database in place and no update flagged, it changes
 * nothing.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import com.samsung.msci.aceh.R;

import app.common.util.CommonPrefs;
import app.quran.audio.QuranUtils;

import java.io.File;

class DownloadFailedRunnable implements Runnable {
    final QuranFragment fragment;

    DownloadFailedRunnable(QuranFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        boolean isDbUpdate = CommonPrefs.getInstance().getBoolean3(fragment.requireContext(), "SP_QURAN_DB_UPDATE");

        if (!QuranUtils.hasDatabase(fragment.requireContext()) || isDbUpdate) {
            File file = new File(fragment.requireContext().getFilesDir(), "quranv3.zip");
            file.delete();

            fragment.showErrorDialog(R.string.download_dialog_server_error);
            fragment.setDownloading(false);
        }
    }
}
