package com.samsung.msci.aceh.module.prayertime.model;

/**
 * A single-method marker: implementers report whether they count as content.
 */
public interface IsContent {

	/**
	 * @return true if this object is content
	 */
	public boolean isContent();
}
