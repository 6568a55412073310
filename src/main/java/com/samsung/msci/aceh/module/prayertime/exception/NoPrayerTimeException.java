/*
 * Unchecked exception whose message names the Date for which no next prayer time could be
 * determined.
 */
package com.samsung.msci.aceh.module.prayertime.exception;

import java.util.Date;

public class NoPrayerTimeException  extends java.lang.RuntimeException {
	public NoPrayerTimeException (Date time) {
		super("Fail to determine nextPraytime for " + time);
	}
}
