/*
 * Finishes a successful download on the UI thread. It shows the success toast unless
 * SP_SUCCESS_TOAST_SHOWN is already set; QuranFragment.onResume checks and sets the same flag, so
 * only one of them shows it. It then hides the progress UI through setDownloading(false).
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.widget.Toast;

import com.samsung.msci.aceh.R;

import app.common.util.CommonPrefs;

class DownloadCompleteRunnable implements Runnable {
    final QuranFragment fragment;

    DownloadCompleteRunnable(QuranFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (!CommonPrefs.getInstance().getBooleanOrDefault(fragment.requireContext(), "SP_SUCCESS_TOAST_SHOWN", false)) {
            Toast.makeText(fragment.requireContext(), R.string.download_quran_success, Toast.LENGTH_SHORT).show();
            CommonPrefs.getInstance().putBoolean(fragment.requireContext(), "SP_SUCCESS_TOAST_SHOWN", true);
        }

        fragment.setDownloading(false);
    }
}
