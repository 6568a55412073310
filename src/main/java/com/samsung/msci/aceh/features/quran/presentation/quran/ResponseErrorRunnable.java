/*
 * Reacts to a non-success status or missing body. With no stored timestamp, the server error
 * dialog is shown and the progress UI hidden; otherwise nothing happens.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import com.samsung.msci.aceh.R;

class ResponseErrorRunnable implements Runnable {
    final DbVersionCallback callback;

    ResponseErrorRunnable(DbVersionCallback callback) {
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
