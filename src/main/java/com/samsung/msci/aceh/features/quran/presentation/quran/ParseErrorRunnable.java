/*
 * Runs after an unparseable version response. The error dialog appears and the progress UI hides
 * only on a first download (stored timestamp 0); update checks fail silently.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import com.samsung.msci.aceh.R;

class ParseErrorRunnable implements Runnable {
    final DbVersionCallback callback;

    ParseErrorRunnable(DbVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.dbVersionDate == 0) {
            callback.fragment.showErrorDialog(R.string.download_dialog_server_error);
            callback.fragment.setDownloading(false);
        }
    }
}
