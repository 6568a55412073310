/*
 * Hides the progress UI and clears the download flag when the server returns no download URL.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

class EmptyUrlRunnable implements Runnable {
    final DbVersionCallback callback;

    EmptyUrlRunnable(DbVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.setDownloading(false);
    }
}
