/*
 * Reacts to a version request that never got a response. Only a first download (stored timestamp
 * 0) gets the server error dialog and hides the progress UI; update checks fail silently.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import com.samsung.msci.aceh.R;

class RequestFailedRunnable implements Runnable {
    final DbVersionCallback callback;

    RequestFailedRunnable(DbVersionCallback callback) {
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
