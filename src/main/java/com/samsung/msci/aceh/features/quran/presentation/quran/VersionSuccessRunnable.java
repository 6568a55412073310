/*
 * Shows the progress UI and sets the download flag when a new version URL arrives, posted
 * alongside the enqueued download.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

class VersionSuccessRunnable implements Runnable {
    final DbVersionCallback callback;

    VersionSuccessRunnable(DbVersionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.setDownloading(true);
    }
}
