/*
 * Receives a trip card and its new checked state when toggled.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCard;

public interface OnCheckTripListener {
	public void onCheckTripItem(TripCard item, boolean isChecked);
}
