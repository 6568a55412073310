package com.samsung.msci.aceh.module.quran.utility;

public interface OnDownloadCancelListener {

	/**
	 * Called to cancel the download.
	 */
	public void cancelDownload();
}
