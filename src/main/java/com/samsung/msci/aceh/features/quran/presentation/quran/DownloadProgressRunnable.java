/*
 * Pushes one progress percentage from the download work onto the fragment's bar and label on the
 * UI thread, in the same label format onResume restores.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

class DownloadProgressRunnable implements Runnable {
    final QuranFragment fragment;
    final int progress;

    DownloadProgressRunnable(QuranFragment fragment, int progress) {
        this.fragment = fragment;
        this.progress = progress;
    }

    @Override
    public void run() {
        fragment.progressBar.setProgress(progress);
        fragment.downloadProgressText.setText("Mengunduh " + progress + "%");
    }
}
