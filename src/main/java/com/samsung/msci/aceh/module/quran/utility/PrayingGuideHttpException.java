package com.samsung.msci.aceh.module.quran.utility;

/**
 * Thrown when the server answers a GET with an error status.
 */
public class PrayingGuideHttpException extends Exception {

	public PrayingGuideHttpException(int statusCode) {
		super("HTTP " + statusCode);
	}
}
